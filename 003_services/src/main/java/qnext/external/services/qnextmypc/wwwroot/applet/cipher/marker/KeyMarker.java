/*
 * Empty marker interface with no methods; implementing it adds only a type.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.cipher.marker;

public interface KeyMarker {
}
