/*
 * Logs a snapshot of the battery each time it receives an ACTION_BATTERY_CHANGED broadcast. It
 * reads the level, voltage, temperature, status and health extras from the intent, and any extra
 * that is missing reads as 0. It turns the status and health codes into Chinese labels and writes
 * everything as one info line under the tag "iws". Other actions are ignored.
 */
package vip.qufenqian.crayfish.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

public class BatteryReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant keeps a null action safe: it simply fails the test, and
        // nothing is logged.
        String action = intent.getAction();

        //判断它是否是为电量变化的Broadcast Action
        if (Intent.ACTION_BATTERY_CHANGED.equals(action))
        {
            //获取当前电量
            int level = intent.getIntExtra("level", 0);
            //获取当前电压
            int voltage = intent.getIntExtra("voltage", 0);//单位为mV
            //获取当前温度
            int temperature = intent.getIntExtra("temperature", 0);
            int scale = intent.getIntExtra("scale", 0);
            // 取得电池的状态
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                    BatteryManager.BATTERY_STATUS_UNKNOWN);
            // A status outside the listed cases leaves it empty.
            String strStatus = "";
            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    strStatus = "充电中";
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    strStatus = "放电中";
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    strStatus = "未充电";
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    strStatus = "满电";
                    break;
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    strStatus = "未知状态";
                    break;
            }

            intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);  //设备的充电方式(int 类型)

            String strHealth = "";
            //取得电池的健康状态
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
                    BatteryManager.BATTERY_HEALTH_UNKNOWN);
            // Health codes not listed here, such as BATTERY_HEALTH_COLD or
            // BATTERY_HEALTH_UNSPECIFIED_FAILURE, leave strHealth empty in the log line.
            switch (health) {
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    strHealth = "电池没有电";
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    strHealth = "状态良好";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    strHealth = "电池过热";
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    strHealth = "电池电压过高";
                    break;
                case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    strHealth = "未知错误";
                    break;
            }

            // The temperature extra is in tenths of a degree Celsius, so a raw 325 is logged as
            // 32.5.
            Log.i("iws", "电量:"+level+"% 电压:"+voltage+"mV 温度:"+temperature/10.0f+"℃ 充电状态:"+strStatus+" 电池状态:"+strHealth);
        }
    }

}
