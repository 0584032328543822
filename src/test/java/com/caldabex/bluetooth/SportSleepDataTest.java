/*
 * Feeds hand-built watch packets straight to FitManagerService.onNotify and reads the results back
 * through Config and the service's day and month queries. packet builds a today packet as a type
 * byte plus values cut to their low 8 bits, and sport lays multi-byte fields out high byte first.
 * history wraps a dated packet in a 0x40 frame with a length and a trailing byte sum. A new
 * service and Config are set up before each test, and the links are ended after it.
 */
package com.caldabex.bluetooth;

import static com.caldabex.TestSupport.app;
import static com.caldabex.TestSupport.runService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.caldabex.TestSupport;
import com.caldabex.data.SleepLog;
import com.caldabex.data.SportLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * How the service reads the watch's sport and sleep packets into Config and the two tables. The
 * provider's database helper is one per process, so the tables outlive a test: each test keeps to
 * its own years.
 */
@RunWith(RobolectricTestRunner.class)
public class SportSleepDataTest {

    private FitManagerService service;
    private Config config;

    @Before
    public void start() {
        service = runService();
        config = new Config(app());
    }

    @After
    public void endLinks() {
        TestSupport.endLinks();
    }

    /** Steps (3 bytes), km and miles (2, tenths), kcal (3, tenths), hours, minutes: the watch's order. */
    private static int[] sport(int steps, int km10, int mile10, int kcal10, int hours, int minutes) {
        // The shifts rely on the byte cast in packet to keep only the low 8 bits: 100000 is
        // 0x0186A0, giving 0x01, 0x86 and 0xA0, the last two negative as Java bytes.
        return new int[] {steps >> 16, steps >> 8, steps, km10 >> 8, km10, mile10 >> 8, mile10,
                kcal10 >> 16, kcal10 >> 8, kcal10, hours, minutes};
    }

    private static int[] withGoal(int[] sport, int goal) {
        // The goal goes after the twelve sport values; walk histories carry it.
        int[] out = Arrays.copyOf(sport, sport.length + 1);
        out[sport.length] = goal;
        return out;
    }

    /** Today's packet as the watch link hands it on: type, then the values. */
    private static byte[] packet(int type, int... values) {
        byte[] out = new byte[values.length + 1];
        out[0] = (byte) type;
        for (int i = 0; i < values.length; i++) {
            // Values above 127 wrap to negative here, e.g. 200 becomes -56, so the service must
            // read them unsigned.
            out[i + 1] = (byte) values[i];
        }
        return out;
    }

    /** A history frame, handed on whole: 0x40, length, type, yy, month, day, values, checksum. */
    private static byte[] history(int type, int yy, int month, int day, int... values) {
        // The date follows the type as yy, month, day; the queries then use the full year, e.g. 22
        // as "2022".
        byte[] body = packet(type, concat(new int[] {yy, month, day}, values));
        byte[] out = new byte[body.length + 3];
        out[0] = 0x40;
        // The length counts the body plus the checksum byte: a run history body of 16 gives 17, in
        // a frame of 19 bytes.
        out[1] = (byte) (body.length + 1);
        System.arraycopy(body, 0, out, 2, body.length);
        for (byte b : body) {
            // The last byte sums the body bytes and wraps past 255 through the byte += narrowing.
            out[out.length - 1] += b;
        }
        return out;
    }

    private static int[] concat(int[] a, int[] b) {
        int[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static int rows(android.net.Uri table, String prefix, String year, String month, String day) {
        // Column names carry the table prefix, e.g. sport_year; this counts the rows for one date.
        Cursor c = app().getContentResolver().query(table, new String[] {"_id"},
                prefix + "_year = ? and " + prefix + "_month = ? and " + prefix + "_day = ?",
                new String[] {year, month, day}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void packetsAreReadUnsignedHighByteFirstAndShortOnesAreDropped() {
        // Steps, kcal and the 200 hours all have bytes above 127; km, miles and kcal are read as
        // tenths, e.g. 200 becomes 20.0 km.
        service.onNotify(packet(19, sport(100000, 200, 129, 100000, 200, 59)));
        assertEquals(100000, config.getWalkSteps());
        assertEquals(20.0f, config.getWalkDisKm(), 0);
        assertEquals(12.9f, config.getWalkDisMile(), 0);
        assertEquals(10000.0f, config.getWalkKcal(), 0);
        assertEquals(200, config.getWalkTimeHour());
        assertEquals(59, config.getWalkTimeMin());
        // Cut to 12 of its 13 bytes, the packet is one value short and leaves the steps unchanged.
        service.onNotify(Arrays.copyOf(packet(19, sport(5, 1, 1, 1, 0, 1)), 12));
        assertEquals(100000, config.getWalkSteps());

        // Nine values; the asserts check quality, start hour, stop minute, and the deep and light
        // minutes among them, with quality 200 again checking unsigned reading.
        service.onNotify(packet(21, 200, 23, 30, 7, 10, 2, 10, 5, 20));
        assertEquals(200, config.getSleepQualityPerc());
        assertEquals(23, config.getSleepStartHour());
        assertEquals(10, config.getSleepStopMin());
        assertEquals(10, config.getDeepSleepMin());
        assertEquals(20, config.getLightSleepMin());
        // Only eight values, so the packet is dropped and the quality stays 200.
        service.onNotify(packet(21, 90, 22, 0, 6, 0, 1, 0, 4));
        assertEquals(200, config.getSleepQualityPerc());

        // a run history needs 18 bytes, a walk history 19 (its goal), a sleep history 15
        service.onNotify(Arrays.copyOf(history(24, 21, 3, 4, sport(900, 0, 0, 0, 0, 9)), 18));
        // One byte under the run minimum, so 2021-3-5 gets no row.
        service.onNotify(Arrays.copyOf(history(24, 21, 3, 5, sport(900, 0, 0, 0, 0, 9)), 17));
        // A walk history cut to 18 bytes is one short of its 19.
        service.onNotify(Arrays.copyOf(history(23, 21, 3, 6, withGoal(sport(900, 0, 0, 0, 0, 9), 10)), 18));
        // 14 bytes, against the 15 a sleep history needs.
        service.onNotify(Arrays.copyOf(history(25, 21, 3, 7, 80, 23, 0, 7, 0, 2, 0, 5, 0), 14));
        // yy 21 is queried as "2021"; month and day are given without leading zeros.
        assertEquals("900", service.getDaySportDataFromDataBase("2021", "3", "4").run_steps);
        assertNull(service.getDaySportDataFromDataBase("2021", "3", "5"));
        assertNull(service.getDaySportDataFromDataBase("2021", "3", "6"));
        assertNull(service.getDaySleepDataFromDataBase("2021", "3", "7"));
    }

    @Test
    public void aDateTheTablesHoldIsUpdatedNotAddedAgain() {
        // A run history alone: the day has no walk steps, and its goal reads 100 although no goal
        // was sent.
        service.onNotify(history(24, 22, 3, 5, sport(500, 4, 2, 305, 0, 5)));
        FitManagerService.OneDaySportInfo day = service.getDaySportDataFromDataBase("2022", "3", "5");
        assertEquals("0", day.walk_steps);
        assertEquals("100", day.sport_goal);
        // Two walk histories for one date; the second replaces the first instead of adding a row.
        service.onNotify(history(23, 22, 3, 5, withGoal(sport(4000, 30, 19, 1200, 0, 50), 8)));
        service.onNotify(history(23, 22, 3, 5, withGoal(sport(4200, 31, 19, 1234, 0, 52), 9)));
        assertEquals(1, rows(SportLog.Sport.CONTENT_URI, "sport", "2022", "3", "5"));
        // Totals combine the kept run data with the latest walk: 4200 + 500 = 4700 steps, and
        // 123.4 + 30.5 = 153.9 kcal; 31 tenths show as 3.1 km.
        day = service.getDaySportDataFromDataBase("2022", "3", "5");
        assertEquals("4200", day.walk_steps);
        assertEquals("3.1", day.walk_dis_km);
        assertEquals("52", day.walk_m);
        assertEquals("9", day.sport_goal);
        assertEquals("500", day.run_steps);
        assertEquals("4700", day.steps);
        assertEquals("153.9", day.kcal);

        service.onNotify(history(25, 22, 3, 5, 80, 23, 0, 7, 0, 2, 0, 5, 0));
        // Same for sleep: the later values replace the earlier ones in the single row.
        service.onNotify(history(25, 22, 3, 5, 85, 22, 45, 6, 30, 2, 15, 5, 30));
        assertEquals(1, rows(SleepLog.Sleep.CONTENT_URI, "sleep", "2022", "3", "5"));
        FitManagerService.OneDaySleepInfo night = service.getDaySleepDataFromDataBase("2022", "3", "5");
        assertEquals("85", night.sleep_perc);
        assertEquals("45", night.sleep_start_min);
        assertEquals("15", night.deep_sleep_min);
    }

    @Test
    public void todaysTotalsChangeOnlyWithTheRunPacket() {
        service.onNotify(packet(19, sport(4000, 30, 19, 1500, 0, 40)));
        service.onNotify(packet(20, sport(1000, 10, 6, 600, 0, 10)));
        // Walk then run: 4000 + 1000 = 5000 steps and (1500 + 600) / 10 = 210 kcal.
        assertEquals(5000, config.getSportSteps());
        assertEquals(210.0f, config.getSportKcal(), 0.001f);

        // A walk packet alone updates the walk values but leaves the totals until the next run
        // packet.
        service.onNotify(packet(19, sport(4500, 33, 21, 1700, 0, 45)));
        assertEquals(4500, config.getWalkSteps());
        assertEquals(5000, config.getSportSteps());
        assertEquals(210.0f, config.getSportKcal(), 0.001f);
        service.onNotify(packet(20, sport(1000, 10, 6, 600, 0, 10)));
        // The same run packet again recomputes from the latest walk: 4500 + 1000 = 5500 steps and
        // (1700 + 600) / 10 = 230 kcal.
        assertEquals(5500, config.getSportSteps());
        assertEquals(230.0f, config.getSportKcal(), 0.001f);
    }

    private static List<String> days(List<?> month) {
        List<String> days = new ArrayList<String>();
        for (Object day : month) {
            // Takes the day field from either info type, since the sport and sleep month queries
            // return different classes.
            days.add(day instanceof FitManagerService.OneDaySportInfo
                    ? ((FitManagerService.OneDaySportInfo) day).day
                    : ((FitManagerService.OneDaySleepInfo) day).sleep_day);
        }
        // Sorted as strings, so result order doesn't matter; "1" comes before "31".
        Collections.sort(days);
        return days;
    }

    @Test
    public void aMonthsQueryHoldsThatMonthsDaysOnly() {
        // Both ends of March 2024, the next month, the same month a year earlier, and 29 February
        // 2024.
        int[][] dates = {{24, 3, 1}, {24, 3, 31}, {24, 4, 1}, {23, 3, 15}, {24, 2, 29}};
        for (int[] d : dates) {
            // Steps of 1000 plus the day keep each date's walk row distinct.
            service.onNotify(history(23, d[0], d[1], d[2], withGoal(sport(1000 + d[2], 0, 0, 0, 0, 0), 10)));
            service.onNotify(history(25, d[0], d[1], d[2], 80, 23, 0, 7, 0, 2, 0, 5, 0));
        }
        // Only 1 and 31 March 2024: 1 April and March 2023 are left out.
        assertEquals(Arrays.asList("1", "31"), days(service.getMonthSportDataFromDataBase("2024", "3")));
        assertEquals(Arrays.asList("1", "31"), days(service.getMonthSleepDataFromDataBase("2024", "3")));
        assertEquals(Arrays.asList("29"), days(service.getMonthSportDataFromDataBase("2024", "2")));
        // A month without packets gives an empty list.
        assertTrue(service.getMonthSleepDataFromDataBase("2024", "5").isEmpty());
        // The 2023 date was still stored; the month query only left it out.
        assertNotNull(service.getDaySportDataFromDataBase("2023", "3", "15"));
    }
}
