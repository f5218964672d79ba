/*
 * Singleton registry of Message prototypes keyed by type byte; createMessage boxes the byte and
 * asks the registry for an instance, which is produced by cloning the registered prototype.
 */
package qnext.external.services.common.data.message;

import qnext.external.services.lib.data.factory.PrototypeRegistry;

public class MessageFactory extends PrototypeRegistry {

    private static final MessageFactory instance = new MessageFactory();

    public static MessageFactory getInstance() {
        return MessageFactory.instance;
    }

    private MessageFactory() {
    }

    public Message createMessage(byte type) {
        return (Message) this.createInstance(new Byte(type));
    }

    /**
     * Registered prototypes must be Message subclasses; otherwise this cast throws
     * ClassCastException.
     */
    @Override
    public Object clonePrototype(Cloneable source) throws CloneNotSupportedException {

        return ((Message) source).clone();
    }
}
