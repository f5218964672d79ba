/*
 * Holds a time in microseconds and turns second counts into clock-style strings.
 */
package qnext.external.services.jukebox.client.stream;

public class Timestamp {

        long micros;
        
        public Timestamp(long micros)
        {
            this.micros = micros;
        }

        public long getMicros()
        {
            return micros;
        }

        public double getSeconds()
        {
            // 2500000 microseconds give 2.5 seconds.
            return micros / 1000000.0;
        }

        @Override
        public int hashCode() {
            // Keeps only the low 32 bits of micros; equal values still hash alike.
            return (int) micros;
        }
        
        @Override
        public boolean equals(Object obj) {
            Timestamp t = (Timestamp) obj;
            return this.micros == t.micros; 
        }
        
        /**
         * Formats as mm:ss, or hh:mm:ss when hours are nonzero: 3725 gives 01:02:05 and 65 gives
         * 01:05. Hours wrap at 24, so 90000 seconds gives 01:00:00 and a whole day gives 00:00.
         */
        public static String formatTime(long seconds) {
            // Parse input value to hours, minutes and seconds
            int extraSecs = (int) (seconds % 60);
            int minutes  = (int) (seconds / 60 % 60);
            int hours    = (int) (seconds / 3600 % 24);
                      
            String out = "";
            String zeroS = "";
            String zeroM = "";
            String zeroH = "";

            // Pad single digits with a leading zero
            if (extraSecs < 10) {
                zeroS="0";
            }  
            if (minutes < 10) {
                zeroM="0";
            }
            if (hours < 10) {
                zeroH="0";
            }
            
            StringBuffer str = new StringBuffer();
           
            if (hours > 0) {
                str.append(zeroH + hours + ":");
            }
            str.append(zeroM + minutes + ":");                 
            str.append(zeroS + extraSecs);

            out = str.toString();
            
            return new String(out);
        }

}
