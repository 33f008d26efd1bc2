package nvg.advancetime.common;

import cpw.mods.fml.common.FMLLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * AdvanceTimeCalendar will represent a calendar. This includes minimal
 * information to calculate year, months and what not up to week level of precision.
 * 
 * Note: this calendar represents only the number of days in a year, months, and
 * week. Any calculation with regard to time (hour, minutes, second) must be 
 * done in parallel with the AdvanceTimeDimension calculation. If they desync, 
 * this calendar will not function properly.
 * 
 */
public class AdvanceTimeCalendar {

    private int yearStart = 1000;
    /**
     * TreeMaps keep months in ascending id order, which the day lookups and the save format depend
     * on to pair names with day counts.
     */
    private Map<Integer, String> mapMonthName = new TreeMap<Integer, String>();
    private Map<Integer, Integer> mapMonthDays = new TreeMap<Integer, Integer>();
    private Map<Integer, String> mapDayName;
    private Map<Integer, String> mapHoliday;

    public AdvanceTimeCalendar() {
        // Calender Defaults
        // General inicializations.
        mapMonthName.put(0, "January");
        mapMonthName.put(1, "February");
        mapMonthName.put(2, "March");
        mapMonthName.put(3, "April");
        mapMonthName.put(4, "May");
        mapMonthName.put(5, "June");
        mapMonthName.put(6, "July");
        mapMonthName.put(7, "August");
        mapMonthName.put(8, "September");
        mapMonthName.put(9, "October");
        mapMonthName.put(10, "November");
        mapMonthName.put(11, "December");

        mapMonthDays.put(0, 31);
        mapMonthDays.put(1, 28);
        mapMonthDays.put(2, 31);
        mapMonthDays.put(3, 30);
        mapMonthDays.put(4, 31);
        mapMonthDays.put(5, 30);
        mapMonthDays.put(6, 31);
        mapMonthDays.put(7, 31);
        mapMonthDays.put(8, 30);
        mapMonthDays.put(9, 31);
        mapMonthDays.put(10, 30);
        mapMonthDays.put(11, 31);

        mapDayName = new HashMap<Integer, String>();
        mapDayName.put(0, "Sunday");
        mapDayName.put(1, "Monday");
        mapDayName.put(2, "Tuesday");
        mapDayName.put(3, "Wenesday");
        mapDayName.put(4, "Thursday");
        mapDayName.put(5, "Friday");
        mapDayName.put(6, "Saturday");
    }

    /* Calendar Utilities */

    /**
     * Get the year that the internal tick of the server will be set to.
     * 
     * @return The absolute year in the calendar system.
     */
    public int getYearStart() {
        return yearStart;
    }

    /**
     * Set the year that the internal tick of the server will be set to.
     * 
     * @param year The absolute year in the calendar system.
     * @return The new year set.
     */
    public int setYearStart(int year) {
        // Negative years clamp to 0, whereas loadByteData raises anything below 1 to 1.
        year = year >= 0 ? year : 0;
        yearStart = year;
        return year;
    }

    /**
     * Get the Month name from the month id.
     * 
     * @param idMonth the internal id of a month.
     * @return A string represenating the name of the month.
     */
    public String getMonth(int idMonth) {
        return mapMonthName.get(idMonth);
    }

    /**
     * Get the Month id from the day compared to the start of the year.
     * 
     * @param day the number of day since the start of the year (base 0).
     * @return the ID of the month the day falls in, or -1 if it's not a valid day.
     */
    public int getMonthFromDayInYear(int day) {
        // Ids are walked in ascending order. Day 59: 60-31=29, 29-28=1, 1-31<0, so month 2. Days
        // at or past getDaysInYear give -1, and a negative day gives the first month.
        int dayRemainder = day + 1;
        for (int idMonth : mapMonthDays.keySet()) {
            dayRemainder -= mapMonthDays.get(idMonth);
            if (dayRemainder <= 0)
                return idMonth;
        }
        return -1;
    }

    /**
     * Get the actual day of the month from the day compared to the start of the year.
     * 
     * @param day the number of day since the start of the year (base 0).
     * @return the day of the month requested, or -1 if it's not a valid day.
     */
    public int getMonthDayFromDayInYear(int day) {
        // Same walk as getMonthFromDayInYear; day 59 yields 1, the first day of month 2.
        int dayRemainder = day + 1;
        for (int idMonth : mapMonthDays.keySet()) {
            dayRemainder -= mapMonthDays.get(idMonth);
            if (dayRemainder <= 0) {
                dayRemainder += mapMonthDays.get(idMonth);
                return dayRemainder;
            }
        }
        return -1;
    }

    /**
     * Add a month to the calendar.
     * 
     * @param idMonth the absolute ID of the month.
     * @param nameMonth the name of the month that will be displayed.
     * @param daysMonth the number of days in this month.
     */
    public void addMonth(int idMonth, String nameMonth, int daysMonth) {
        // Name and length share the id and an existing id is replaced, so getDaysInYear changes
        // with it.
        mapMonthName.put(idMonth, nameMonth);
        mapMonthDays.put(idMonth, daysMonth);
    }

    /**
     * Remove a month from the calendar.
     * 
     * @param idMonth the absolute ID of the month.
     */
    public void removeMonth(int idMonth) {
        mapMonthName.remove(idMonth);
        mapMonthDays.remove(idMonth);
    }

    /**
     * Get the number of months set in this calendar.
     * 
     * @return The number of months set in this calendar.
     */
    public int getMonthsInYear() {
        // Counts names; this matches the number of lengths only while both maps are changed
        // together through addMonth and removeMonth.
        return mapMonthName.size();
    }

    /**
     * Get the number of days in a year.
     * 
     * @return the number of days in a year.
     */
    public int getDaysInYear() {
        int days = 0;
        for (int value : mapMonthDays.values())
            days += value;
        return days;
    }

    /**
     * Get the day from the day id.
     * 
     * @param idDay the internal id of the day.
     * @return A string represenating the name of the day.
     */
    public String getDay(int idDay) {
        return mapDayName.get(idDay);
    }

    /**
     * Add a day to the calendar.
     * 
     * @param idDay the internal ID of the day.
     * @param nameDay the name of the day that will be displayed.
     */
    public void addDay(int idDay, String nameDay) {
        mapDayName.put(idDay, nameDay);
    }

    /**
     * Remove a day from the calendar.
     * 
     * @param idDay the internal ID of the day.
     */
    public void removeDay(int idDay) {
        mapDayName.remove(idDay);
    }

    /**
     * Get the number of days in a week.
     * 
     * @return the number of days in a week.
     */
    public int getDaysInWeek() {
        return mapDayName.size();
    }

    /* ------------------------------------------------------------------ */
    /* Save related functions. */

    /**
     * Flush all the attributes of this class, leaving it in a void state.
     */
    private void flushCalendar() {
        yearStart = 0;
        mapMonthName.clear();
        mapMonthDays.clear();
        mapDayName.clear();
    }

    /**
     * A missing file is created from the current calendar so the next load finds it. A read
     * failure is logged and leaves the calendar unchanged.
     */
    public void loadSettings(File dirWorld) {
        //Load the AdvanceTime data.
        File fileCalendar = new File(dirWorld, "advancetime.calendar");
        if (fileCalendar.exists()) {
            try {
                byte[] bytes = Files.readAllBytes(fileCalendar.toPath());
                this.loadByteData(bytes);
            } catch (Exception e) {
                FMLLog.severe("[AdvanceTime] Unable to load calendar data from file '%s'", fileCalendar.toString());
            }
        } else
            this.saveSettings(dirWorld);
    }

    public void saveSettings(File dirWorld) {
        //Save the AdvanceTime data.
        File fileCalendar = new File(dirWorld, "advancetime.calendar");
        FileOutputStream fileStream = null;
        try {
            //Save the Advance Time data to be consumed later.
            fileCalendar.delete();
            fileCalendar.createNewFile();

            fileStream = new FileOutputStream(fileCalendar);
            fileStream.write(this.getByteData());
        } catch (Exception e) {
            FMLLog.severe("[AdvanceTime] Unable to save calendar data into file '%s'", fileCalendar.toString());
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                    fileStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public byte[] getByteData() {
        // !WARNING: Simple name + data pair format. No special chars, for now.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(baos));
        try {
            // Each entry is a "KEY: value" line. Names and lengths are written as separate runs in
            // id order without their ids, so loading renumbers from 0: months 3 and 7 come back as
            // 0 and 1.
            writer.write("YEARSTART: " + Integer.toString(yearStart));
            writer.newLine();
            for (String name : mapMonthName.values()) {
                writer.write("MONTH: " + name);
                writer.newLine();
            }
            for (int value : mapMonthDays.values()) {
                writer.write("MONTHDAYS: " + Integer.toString(value));
                writer.newLine();
            }
            for (String name : mapDayName.values()) {
                writer.write("DAY: " + name);
                writer.newLine();
            }

            // Closing flushes the BufferedWriter into baos; returning before this would lose
            // buffered text.
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return baos.toByteArray();
    }

    public void loadByteData(byte[] byteData) {
        // !WARNING: Simple name + data pair format. No special chars, for now.

        int tempYear = 1000;
        Map<Integer, String> tempMonthName = new TreeMap<Integer, String>();
        Map<Integer, Integer> tempMonthDays = new TreeMap<Integer, Integer>();
        Map<Integer, String> tempDayName = new HashMap<Integer, String>();

        // Both reading and writing use the platform default charset.
        ByteArrayInputStream bais = new ByteArrayInputStream(byteData);
        BufferedReader reader = new BufferedReader(new InputStreamReader(bais));
        String string = null;
        int nMonths = 0;
        int nMonthDays = 0;
        int nDays = 0;
        try {
            while ((string = reader.readLine()) != null) {
                // Keys match case-insensitively and unknown keys are ignored. A known key with no
                // ": " separator throws on strParts[1], abandoning the whole load.
                String[] strParts = string.split(": ");
                if (strParts[0].toUpperCase().equals("YEARSTART"))
                    tempYear = Integer.parseInt(strParts[1]);
                if (strParts[0].toUpperCase().equals("MONTH"))
                    tempMonthName.put(nMonths++, strParts[1]);
                if (strParts[0].toUpperCase().equals("MONTHDAYS"))
                    tempMonthDays.put(nMonthDays++, Integer.parseInt(strParts[1]));
                if (strParts[0].toUpperCase().equals("DAY"))
                    tempDayName.put(nDays++, strParts[1]);
            }

            // Month names and lengths must come in equal numbers; day names are not checked, and a
            // file with no months passes.
            if (nMonths != nMonthDays)
                throw new Exception();

            //Assuming load is successful, flush the current data and use the data loaded.
            this.flushCalendar();
            // A missing or non-positive YEARSTART ends up as 1000 or 1 respectively.
            yearStart = tempYear > 0 ? tempYear : 1;
            mapMonthName.putAll(tempMonthName);
            mapMonthDays.putAll(tempMonthDays);
            mapDayName.putAll(tempDayName);
        } catch (Exception e) {
            FMLLog.severe("[AdvanceTime] Unable to load data into calendar");
        }
    }
}
