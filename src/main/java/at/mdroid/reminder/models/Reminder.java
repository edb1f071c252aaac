/*
 * Holds one reminder's schedule and display flags, and also stands for a section-header row in the
 * list when header is true. Reminders sort by their Calendar through compareTo. They travel
 * between components as a Parcelable, so writeToParcel and the Parcel constructor must handle the
 * same fields in the same order. Category is set from outside through setCategory, and the list
 * adapter uses it to pick the card icon and the days indicator.
 */
package at.mdroid.reminder.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Reminder implements Comparable<Reminder>, Parcelable {
    /**
     * Only CATEGORY_PAST changes the card icon in the adapter, and only CATEGORY_UPCOMING shows a
     * day count there; category stays 0, matching none of these, until setCategory runs.
     */
    public static final int CATEGORY_PAST = 1;
    public static final int CATEGORY_TODAY = 2;
    public static final int CATEGORY_UPCOMING = 3;

    public static final int REPEAT_NEVER = 1;
    public static final int REPEAT_DAILY = 2;
    public static final int REPEAT_WEEKLY = 3;
    public static final int REPEAT_MONTHLY = 4;
    public static final int REPEAT_QUARTERLY = 5;
    public static final int REPEAT_SIX_MONTHLY = 6;
    public static final int REPEAT_ANNUALLY = 7;
    public static final int REPEAT_CUSTOM_DAYS = 8;
    public static final int REPEAT_DAY_CHOOSER = 9;
    public static final int REPEAT_CUSTOM_HOURS = 10;

    private final int id;
    private String title;
    private Calendar calendar;
    private int repeating, customRepeatingDays;
    private int customRepeatingHours;
    /**
     * Starts as an empty list so the Parcel constructor has a list to read into; the setter swaps
     * in the caller's list reference, and the getter returns that same list.
     */
    private List<Integer> chosenRepeatingDays = new ArrayList<>();
    private final boolean snoozed, header;
    private boolean disabled;
    private boolean remindUntilAttended;
    private int category;

    /**
     * Custom repeat values, disabled, remindUntilAttended and category are not set here and keep 0
     * or false until their setters run.
     */
    public Reminder(int id, String title, Calendar calendar, int repeating, boolean snoozed, boolean header) {
        this.id = id;
        this.title = title;
        this.calendar = calendar;
        this.repeating = repeating;
        this.snoozed = snoozed;
        this.header = header;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public int getCategory() {
        return category;
    }

    public List<Integer> getChosenRepeatingDays() {
        return chosenRepeatingDays;
    }

    public int getCustomRepeatingDays() {
        return customRepeatingDays;
    }

    public int getCustomRepeatingHours() {
        return customRepeatingHours;
    }

    public int getId() {
        return id;
    }

    public int getRepeating() {
        return repeating;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isHeader() {
        return header;
    }

    /**
     * Any repeating value other than REPEAT_NEVER counts as recurring, including values outside
     * the constants.
     */
    public boolean isRecurring() {
        return repeating != REPEAT_NEVER;
    }

    public boolean isRemindUntilAttended() {
        return remindUntilAttended;
    }

    public boolean isSnoozed() {
        return snoozed;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setChosenRepeatingDays(List<Integer> chosenRepeatingDays) {
        this.chosenRepeatingDays = chosenRepeatingDays;
    }

    public void setCustomRepeatingDays(int customRepeatingDays) {
        this.customRepeatingDays = customRepeatingDays;
    }

    public void setCustomRepeatingHours(int customRepeatingHours) {
        this.customRepeatingHours = customRepeatingHours;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setRemindUntilAttended(boolean remindUntilAttended) {
        this.remindUntilAttended = remindUntilAttended;
    }

    public void setRepeating(int repeating) {
        this.repeating = repeating;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "Reminder:" + '\n' +
                title + "\n" +
                "Repeating: " + repeating + "\n" +
                "Header: " + header + "\n" +
                "Category: " + category + "\n" +
                "Disabled: " + disabled + "\n" +
                "RemindUntilAttended " + remindUntilAttended;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the parcel format that the Parcel constructor reads back, so adding
        // or moving a field means changing both; booleans go as one byte each, 1 for true.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeSerializable(calendar);
        dest.writeInt(repeating);
        dest.writeInt(customRepeatingDays);
        dest.writeList(chosenRepeatingDays);
        dest.writeInt(customRepeatingHours);
        dest.writeByte((byte) (snoozed ? 1 : 0));
        dest.writeByte((byte) (header ? 1 : 0));
        dest.writeByte((byte) (disabled ? 1 : 0));
        dest.writeByte((byte) (remindUntilAttended ? 1 : 0));
    }

    /**
     * Orders by the calendars' date and time, so sorting puts the earliest reminder first; both
     * reminders need a non-null calendar.
     */
    @Override
    public int compareTo(Reminder another) {
        return getCalendar().compareTo(another.getCalendar());
    }

    /**
     * Reads in exactly the order writeToParcel wrote; readList appends into the list made by the
     * field initializer, and category is not in the parcel, so it comes back as 0.
     */
    protected Reminder(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.calendar = (Calendar) in.readSerializable();
        this.repeating = in.readInt();
        this.customRepeatingDays = in.readInt();
        //noinspection unchecked
        in.readList(chosenRepeatingDays, null);
        this.customRepeatingHours = in.readInt();
        this.snoozed = in.readByte() != 0;
        this.header = in.readByte() != 0;
        this.disabled = in.readByte() != 0;
        this.remindUntilAttended = in.readByte() != 0;
    }

    /**
     * Android rebuilds reminders from a Parcel, and creates arrays of them, through this static
     * field named CREATOR.
     */
    public static final Parcelable.Creator<Reminder> CREATOR = new Parcelable.Creator<Reminder>() {
        @Override
        public Reminder createFromParcel(Parcel source) {
            return new Reminder(source);
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };
}
