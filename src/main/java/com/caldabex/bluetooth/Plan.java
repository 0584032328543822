/*
 * Keeps a list of plans, each a JSON object with title, content and time in epoch milliseconds,
 * stored through Config. Writes go through sortPlan, which orders plans by time and drops those
 * already past. changeEventAlarm then arms one wake-up alarm for the earliest stored plan,
 * broadcasting Util.BROADCAST_PLAN_TIMER. setNextAlarm advances the schedule by dropping the first
 * plan and arming the next.
 */
package com.caldabex.bluetooth;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plan {
    Context mContext ;
    Config mConfig;

    public Plan(Context ctx){
        mContext = ctx;
        mConfig = new Config(ctx);
    }

    /**
     * Appends the new plan before sorting, so a time already past is dropped at once: with now at
     * 1000 and a time of 500, the plan is never kept.
     */
    public void savePlan(String title,Calendar c,String content){
        long t = c.getTimeInMillis();

        try{
            JSONArray list = mConfig.getEventList(mContext);
            JSONObject obj = new JSONObject();
            obj.put("title", title);
            obj.put("content",content);
            obj.put("time",t);
            list.put(obj);

            ArrayList<JSONObject> n_l = sortPlan(list);
            mConfig.saveEventList(mContext,new JSONArray(n_l));

            changeEventAlarm();

        }catch (JSONException e){
            e.printStackTrace();
            Toast.makeText(mContext, "Error", Toast.LENGTH_LONG).show();
        }
    }

    public void updatePlan(int index,String title,Calendar c,String content){
        long t = c.getTimeInMillis();

        try{
            JSONArray list = mConfig.getEventList(mContext);
            // The index counts positions in the stored, time-sorted list; an index past the end
            // throws JSONException, which ends in the error toast.
            JSONObject obj = (JSONObject) list.get(index);

            obj.put("title", title);
            obj.put("content",content);
            obj.put("time",t);

            // Sorted again since the new time may move this plan to a different position.
            ArrayList<JSONObject> n_l = sortPlan(list);
            mConfig.saveEventList(mContext,new JSONArray(n_l));

            changeEventAlarm();
        }catch (JSONException e){
            e.printStackTrace();
            Toast.makeText(mContext, "Error", Toast.LENGTH_LONG).show();
        }
    }

    // Schedules the alarm for the earliest stored plan.
    private void changeEventAlarm()
    {
        // Reads the saved list back so it sees the sortPlan result. An empty list
        // takes back the armed alarm.
        JSONArray list = mConfig.getEventList(mContext);
        if(list.length()>0) {
            JSONObject lt_obj = null;
            try {
                lt_obj = list.getJSONObject(0);
                long t = lt_obj.getLong("time");

                AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(Util.BROADCAST_PLAN_TIMER);
                // Each alarm uses an equal PendingIntent, so setting it replaces any alarm armed
                // earlier, and the cancel below finds it.
                PendingIntent oper = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                am.set(AlarmManager.RTC_WAKEUP, t, oper);
            }catch (JSONException e){
                e.printStackTrace();
            }
        } else {
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            am.cancel(PendingIntent.getBroadcast(mContext, 0, new Intent(Util.BROADCAST_PLAN_TIMER), PendingIntent.FLAG_ONE_SHOT));
        }
    }


    private static void sortEventList(ArrayList<JSONObject> list){
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject jsonObject, JSONObject jsonObject2) {
                // A plan with no time makes the comparison fail; res stays 0, so it counts as
                // equal to the other plan. Long.compare avoids the overflow a subtraction cast to
                // int could hit.
                int res = 0;
                try {
                    long lid = jsonObject.getLong("time");
                    long rid = jsonObject2.getLong("time");
                    res = Long.compare(lid, rid);
                }catch(JSONException e){
                    e.printStackTrace();
                }
                return res;
            }
        });
    }

    // Sorts plans by time and drops the ones already in the past.
    private ArrayList<JSONObject> sortPlan(JSONArray plan) throws JSONException{
        ArrayList<JSONObject> jsons = new ArrayList<>();
        for(int i=0;i<plan.length();i++){
            jsons.add(plan.getJSONObject(i));
        }
        sortEventList(jsons);

        boolean clear = false;
        long time = System.currentTimeMillis();
        while(jsons.size()>0) {
            // The list is sorted, so the first future plan ends the scan. Example: now 100 and
            // times 50, 80, 120 remove two plans and keep 120; a time equal to now stays.
            if (jsons.get(0).getLong("time") < time) {
                jsons.remove(0);
                clear = true;
            }else{
                break;
            }
        }

        // The trimmed list is written only when something was removed, so callers that only read
        // still clear out past plans.
        if(clear){
            mConfig.saveEventList(mContext,new JSONArray(jsons));
        }

        return jsons;
    }

    public ArrayList<JSONObject> loadPlan(){
        JSONArray list = mConfig.getEventList(mContext);
        ArrayList<JSONObject> eventDetail;

        try {
            eventDetail = sortPlan(list);
        }catch (JSONException e){
            e.printStackTrace();
            eventDetail = new ArrayList<>();
        }
        return  eventDetail;
    }

    public JSONObject getFirstPlan() {
        JSONObject object = null;

        // Reads the stored list as is, without sortPlan, so the result can be a past plan; null
        // when no plan is stored.
        JSONArray list = mConfig.getEventList(mContext);
        if(list.length()>0) {
            try {
                object = list.getJSONObject(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return object;
    }

    public void setNextAlarm(){
        JSONArray list = mConfig.getEventList(mContext);
        if(list.length()>0) {
            ArrayList<JSONObject> event_detail = new ArrayList<>();

            for (int counter = 0; counter < list.length(); counter++) {
                try {
                    JSONObject jo = list.getJSONObject(counter);
                    event_detail.add(jo);
                } catch (JSONException e) {
                    // A parse failure leaves the stored list and alarm untouched.
                    return;
                }
            }
            // Drops the stored first entry and arms the alarm for the one that follows; past plans
            // are not trimmed here.
            event_detail.remove(0);
            mConfig.saveEventList(mContext,new JSONArray(event_detail));
            changeEventAlarm();
        }
    }

    /**
     * Saves the list as given, with no sorting and no trimming, then arms the alarm for its first
     * entry.
     */
    public void savePlan(ArrayList<JSONObject> events) {
        mConfig.saveEventList(mContext,new JSONArray(events));
        changeEventAlarm();
    }
}
