package qnext.external.services.table.model;

/**
 * represent an exception caused by an invalid type in a column
 *
 */
public class ColumnTypeException extends Exception
{
   ColumnTypeException(String message)
   {
      super("The column type is " + message);
   }


   ColumnTypeException(String message, int row, int col)
   {
      // The message names the expected class, then the view row and column.
      super("The type of [raw,column] = [" + row + "," + col + "] is " + message);
   }
}
