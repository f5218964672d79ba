package qnext.external.services.table.model;

import java.util.Vector;

/**
 * represents a row of a MultiTypeTableModel
 *
 */
public class Row
{

   private Vector values;

   /**
    * Stays 0 until the model assigns an id when the row is added or inserted.
    */
   private long id;

   private Object payload;


   /**
    * Creates a new Row
    */
   public Row(Object payload)
   {
      this.values = new Vector();
      this.payload = payload;
   }


   /**
    * Creates a new Row based upon a supplied Row
    * 
    * @param template Row to use as template
    * @param payload payload object
    */
   public Row(Row template, Object payload)
   {
      // The values list is copied, but the values themselves are shared with the template.
      this.values = new Vector(template.values);
      this.id = template.id;
      this.payload = payload;
   }


   public boolean addValue(Object value)
   {
      return values.add(value);
   }


   public Object getValue(int index)
   {
      return values.get(index);
   }


   public Object setValue(int index, Object value)
   {
      return values.set(index, value);
   }


   public int getValueCount()
   {
      return values.size();
   }


   /**
    * returns the current row's identifier
    */
   public long getId()
   {
      return id;
   }


   /**
    * sets the current row's identifier
    */
   public void setId(long theId)
   {
      id = theId;
   }


   /**
    * Gets the payload of a row
    * 
    * @return The payload
    */
   public Object getPayload()
   {
      return payload;
   }


   /**
    * Sets the payload of a row
    * 
    * @param payload The payload
    */
   public void setPayload(Object payload)
   {
      this.payload = payload;
   }
}
