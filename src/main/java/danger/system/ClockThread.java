/*
 * Runs in the background, waking about once a second to reset a shared Date to the default time
 * zone and the current time. When the minute value differs from the last one seen, it updates the
 * Clock, flips a charging flag, sends a battery event, and, if a NetworkStatus instance exists,
 * sends an event carrying the current signal strength. The loop ends only when an exception
 * escapes it.
 */
package danger.system;

import danger.app.Event;
import danger.internal.Date;
import danger.internal.TimeZone;

class ClockThread extends Thread {
   /**
    * Update the time!!!
    */
   public ClockThread() {
      super("Sim ClockThread");
   }

   /**
    * Just check for rollover and update the clock.
    */
   public void run() {
      try {
         while (true) {
            try {
               Thread.sleep(1000);
            } catch (InterruptedException ie) {
            }

            mDate.setTimeZone(TimeZone.getDefault());
            mDate.setToday();

            // if the minute hasn't changed, don't bother doing anything
            // else.
            if (mCurrentMinute != mDate.getMinutes()) { 
               mCurrentMinute = mDate.getMinutes();
               Clock.update();
               mCharging = !mCharging;
               danger.ui.EventManager.sendBatteryEvent(new Event(-15));

               NetworkStatus status = NetworkStatus.instance();
               if (status != null) {
                  status.sendEvent(new Event(status, 0x3E8, 0, mSignalStrength));
               }

               mSignalStrength += 16;
               // The signal value climbs by 16 each minute. After 256 is sent, it becomes 272,
               // which exceeds 256, so the next value sent is 0.
               if (mSignalStrength > 256) { mSignalStrength = 0; }
            }

         }
      } catch (Exception ex) {
         return;  // null out should clean up object.
      }
   }

   Date      mDate          = new Date();
   int       mCurrentMinute = mDate.getMinutes();
   boolean   mCharging;
   int       mSignalStrength;
}
