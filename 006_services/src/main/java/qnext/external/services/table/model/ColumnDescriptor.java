package qnext.external.services.table.model;

/**
 * Name and value type of one column of a MultiTypeTableModel.
 */
public class ColumnDescriptor {

   private final String name;
   private final Class type;

   /**
    * Neither name nor type is checked for null.
    */
   public ColumnDescriptor(String name, Class type) {
      this.name = name;
      this.type = type;
   }

   public String getName() {
      return name;
   }

   public Class getType() {
      return type;
   }
}
