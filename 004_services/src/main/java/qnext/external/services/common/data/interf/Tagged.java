/*
 * Empty marker interface; many callback contracts here extend it directly or through Marked.
 */
package qnext.external.services.common.data.interf;

public interface Tagged {

}
