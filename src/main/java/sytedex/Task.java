/*
 * Runs scheduled jobs chosen by the name given at construction. Each timer tick compares that name
 * with fixed strings and starts the matching work. Some work runs directly on the timer thread and
 * the rest on new threads, so the tick does not wait for it. A name that matches none of the
 * strings does nothing.
 */
package sytedex;

import java.util.TimerTask;

public class Task extends TimerTask
{
    private String _objectName;

    Task(String objectName)
    {
       this._objectName = objectName;
    }

    @Override
    public void run()
    {
        if (_objectName.equals("Schweinderl"))
        {
            visupload bt = new visupload();
            bt.DBtest();
        }
        if (_objectName.equals("Muhkuh"))
        {
            visupload bt = new visupload();
            bt.DBtest();
        }
        if (_objectName.equals("Probe"))
        {
            visupload bp = new visupload();
            // DBLabsend finishes on the timer thread before the new thread is started.
            bp.DBLabsend();
            semmedsfusend sem = new semmedsfusend();
            Thread thread = new Thread(sem);
            thread.start();
        }


        if (_objectName.equals("Soft"))
        {
            semmedupdate ups = new semmedupdate();
            String verss = ups.DBSemmedupdate("8");
            // A second update with "2" runs only when the first call returns "14".
            if(verss.equals("14"))verss = ups.DBSemmedupdate("2");
            semmedmedau sdo = new semmedmedau();
            Thread dothr = new Thread(sdo);
            dothr.start();
        }

        if (_objectName.equals("AgesData"))
        {
            Laborerg snd = new Laborerg();
            Thread thr = new Thread(snd);
            thr.start();
        }

        if (_objectName.equals("Datasend"))
        {
            semmedsend snds = new semmedsend();
            Thread thr = new Thread(snds);
            thr.start();
        }
    }
}
