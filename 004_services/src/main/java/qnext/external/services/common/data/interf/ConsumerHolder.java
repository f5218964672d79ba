/*
 * Getter and setter pair for holding one Consumer reference.
 */
package qnext.external.services.common.data.interf;

public interface ConsumerHolder {

	public Consumer getConsumer();

	public void setConsumer(Consumer consumer);
}
