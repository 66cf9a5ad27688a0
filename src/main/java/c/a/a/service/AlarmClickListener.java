/*
 * Click handler that sends the alarm request through the given service and then dismisses its
 * alarm, in that order.
 */
package c.a.a.service;

import android.view.View;

import in.prilafen.sam.services.AlarmService;

public class AlarmClickListener implements View.OnClickListener {

    public final AlarmService service;

    public AlarmClickListener(AlarmService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        AlarmService.sendAlarmRequest(service);
        service.dismissAlarm();
    }
}
