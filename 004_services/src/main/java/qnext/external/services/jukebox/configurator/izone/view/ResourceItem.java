/*
 * Resource type that the media loader produces; it adds nothing to Resource.
 */
package qnext.external.services.jukebox.configurator.izone.view;

import qnext.external.services.lib.data.resource2.Resource;

interface ResourceItem extends Resource {
}
