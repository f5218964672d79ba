/*
 * Checked exception carrying an int id; id 5 gives the message " Id=5".
 */
package qnext.external.services.qnextmypc.jni;

public class NativeIdException extends Exception {
 private int id;

 public int getId(){
  return id;
 }
 
 public NativeIdException(int id){
  super(" Id=" + id);
  this.id=id;
 }
}
