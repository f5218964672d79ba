/*
 * Maps Tuid values to node classes and creates nodes of a given Tuid by reflection. The static
 * block constructs several node and message types once at class load, before any factory method
 * runs. registerNodeType gets a Tuid from the context's allocator and records it in the registry,
 * which refuses a second class for the same Tuid and a second Tuid for the same class.
 * createNodeAs later looks up that class and calls its one-argument NodeParams constructor.
 */
package qnext.external.services.common.data.node;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;

import qnext.external.services.common.Context;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.message.LabelMessage;
import qnext.external.services.common.data.message.NameMessage;
import qnext.external.services.develop.logging.Debug;

/**
 * Class for building TreeNodes with their TUID
 */
public class NodeFactory {

    static {

        new NodeSet();
        new Root(new NodeParams(null, null, null, null));
        new SearchResultsNode(new NodeParams(null, null, null, null));

        new LabelMessage();
        new NameMessage();

    }

    /**
     * Synchronized so that allocating and registering one type finishes before another
     * registration starts.
     */
    public static synchronized Tuid registerNodeType(DataTreeNode node, Tuid.Serial serial, Context contextServer) {

        Tuid tuid = contextServer.getTuidAllocator().allocate(node, serial);

        NodeFactory.TuidRegistry.registerClass(node.getClass(), tuid);

        return tuid;

    }

    public static DataTreeNode createNodeAs(Tuid tuid, NodeParams nodeParams) {

        return NodeFactory.TuidRegistry.instantiate(tuid, nodeParams);

    }

    public static boolean isTypeAssignable(Class class1, Tuid tuid) {

        return class1.isAssignableFrom(NodeFactory.TuidRegistry.getClassForTuid(tuid));

    }

    /**
     * Returns the registry's own map, so changes made through it affect later lookups.
     */
    public static HashMap getTuidClassMap() {

        return NodeFactory.TuidRegistry.tuidClassMap;

    }

    /**
     * Linear search over the registered tuids; returns the first one with this integer value in
     * HashMap iteration order, or null.
     */
    public static Tuid findTuidByValue(int value) {
        Iterator iterator = TuidRegistry.tuidClassMap.keySet().iterator();

        while (iterator.hasNext()) {
            Tuid tuid = (Tuid) iterator.next();
            if (tuid.intValue() == value) {
                return tuid;
            }
        }
        return null;
    }


    protected final static class TuidRegistry {

        /**
         * Parameter types for the reflective lookup: each registered class needs a public
         * constructor that takes one NodeParams.
         */
        private static final Class[] CONSTRUCTOR_ARGS = {(new NodeParams(null, null, null, null)).getClass()};
        private static HashMap tuidClassMap = new HashMap();

        public static Class getClassForTuid(Tuid tuid) {

            return (Class) tuidClassMap.get(tuid);

        }

        /**
         * Throws IllegalArgumentException when the tuid or the class is already registered, which
         * keeps the map one-to-one.
         */
        public static void registerClass(Class class1, Tuid tuid) {

            if (true == tuidClassMap.containsKey(tuid)) {

                throw new IllegalArgumentException("tuid = " + tuid + " has been added");

            }

            if (true == tuidClassMap.containsValue(class1)) {

                throw new IllegalArgumentException("Class " + class1.getName() + " has been added");

            }

            tuidClassMap.put(tuid, class1);

        }

        /**
         * An unregistered tuid is logged. Any exception from finding or calling the constructor is
         * printed, and null is returned.
         */
        public static DataTreeNode instantiate(Tuid tuid, NodeParams nodeParams) {

            Class class1 = getClassForTuid(tuid);

            if (null == class1) {

                Debug.log("Tuid class " + tuid + " does not exist.");

            }

            try {

                Constructor constructor = class1.getConstructor(CONSTRUCTOR_ARGS);
                return (DataTreeNode) constructor.newInstance(new NodeParams[]{
                        nodeParams
                });

            }

            catch (Exception e) {

                e.printStackTrace();

            }

            return null;

        }

    }

}
