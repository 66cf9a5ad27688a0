/*
 * Runnable that sends the alarm request through the given service each time it runs.
 */
package c.a.a.service;

import in.prilafen.sam.services.AlarmService;

public class AlarmRunnable implements Runnable {

    public final AlarmService service;

    public AlarmRunnable(AlarmService service) {
        this.service = service;
    }

    @Override
    public void run() {
        AlarmService.sendAlarmRequest(service);
    }
}
