/*
 * Immutable pair of a global and a local Uid stored as one PairEntry. Equality and hashing both
 * delegate to that entry, so pairs with equal components are equal and hash alike, whichever
 * instance holds them.
 */
package qnext.external.services.common.network.search;

import qnext.external.services.lib.core.Uid;
import qnext.external.services.lib.data.simple.PairEntry;

public final class UidPair {

   //////  Data members  ///////////////////////////////////////////////////////

   private final PairEntry entry;

   //////  Constructors  ///////////////////////////////////////////////////////

   public UidPair( Uid global, Uid local ) {
      // Both ids are required. Null is rejected here instead of later in equality checks.
      if ( null == global ) {
         throw new NullPointerException ( "Global UID" );
      }
      if ( null == local ) {
         throw new NullPointerException( "Local UID" );
      }
      this.entry = new PairEntry ( global, local );
   }

   //////  Operations  /////////////////////////////////////////////////////////

   public Uid getGlobalUid() {
      return (Uid) entry.getKey();
   }

   public Uid getLocalUid() {
      return (Uid) entry.getValue();
   }

   public boolean equals( Object otherObj ) {
      // Identity is checked first. Otherwise the result is that of the two entries' equals.
      return ( this == otherObj ) || entry.equals( ( (UidPair) otherObj ).entry );
   }

   public int hashCode() {
      // Consistent with equals, since both use the same entry.
      return entry.hashCode();
   }

   public String toString() {
      return entry.toString();
   }
}
