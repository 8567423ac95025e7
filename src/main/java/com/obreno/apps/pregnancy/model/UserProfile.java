/*
 * Keeps the user's registration profile as a lazily created singleton and moves it between stored
 * preferences, a plist dictionary and a JSON object. loadPreferences fills the fields from
 * PreferenceStore strings and parses the dates with PregnancyCalendar.dateFormat. setValue and the
 * attribute switches let the registration screens read and write fields by RegistrationAttribute.
 * getDisplayValue formats dates for the user to read, while getStorageValue formats them with a
 * fixed month/day/year pattern for toJson. isComplete checks the displayed attributes for missing
 * values.
 */
package com.obreno.apps.pregnancy.model;

import android.content.Context;
import android.util.Log;

import com.dd.plist.NSDictionary;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.obreno.apps.pregnancy.format.PregnancyCalendar;
import com.obreno.apps.pregnancy.service.PreferenceStore;
import com.obreno.apps.pregnancy.view.registration.RegistrationAttribute;

public class UserProfile extends GuidEntity {
    /**
     * When non-empty, toPlist writes this under the inherited guid key. It is also read and set
     * through the GUID attribute.
     */
    private String applicationId;
    private String familyName;
    private String givenName;
    private String email;
    private Date dateOfBirth;
    private String postalCode;

    private Date dueDate;

    private Gender babyGender;
    private String babyName;

    private String insurance;
    private String hospital;
    private String phone;

    /**
     * These are the plist key names that toPlist uses. guidKey is the same key GuidEntity writes,
     * so applicationId replaces the base guid in the output.
     */
    private static String guidKey = "guid";
    private static String familyNameKey = "familyName";
    private static String givenNameKey = "givenName";
    private static String emailKey = "email";
    private static String postalCodeKey = "postalCode";
    private static String dateOfBirthKey = "dateOfBirth";
    private static String dueDateKey = "dueDate";
    private static String babyGenderKey = "babyGender";
    private static String babyNameKey = "babyName";
    private static String insuranceKey = "insurance";
    private static String hospitalKey = "hospital";
    private static String phoneKey = "phone";

    /**
     * Created by the first getInstance call and reused after that.
     */
    private static UserProfile instance;
    private static DateFormat displayDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    /**
     * The display format follows the device locale's medium date style, while this one keeps a
     * fixed MM/dd/yyyy pattern for the JSON payload.
     */
    private static DateFormat storageDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

    private UserProfile() {
    }

    /**
     * Until loadPreferences or the setters run, every profile field except the inherited guid is
     * null.
     */
    public static UserProfile getInstance() {
        if (instance == null) {
            instance = new UserProfile();
        }

        return instance;
    }

    /**
     * Each field is replaced from its preference key, so any value set earlier through setValue is
     * overwritten. When no application id is stored, the default passed in is a newly generated
     * UUID.
     */
    public void loadPreferences(Context context) {
        PreferenceStore appPreferences = PreferenceStore.getInstance();
        this.applicationId = appPreferences.getString(context, "pref_application_identifier", UUID.randomUUID().toString());
        this.givenName = appPreferences.getString(context, "pref_given_name", null);
        this.familyName = appPreferences.getString(context, "pref_family_name", null);
        this.email = appPreferences.getString(context, "pref_email", null);
        this.postalCode = appPreferences.getString(context, "pref_postal_code", null);
        // Gender is stored as the string form of its integer code, and a missing value defaults to
        // the UNKNOWN code. A stored string that is not a number makes Integer.valueOf throw
        // NumberFormatException.
        this.babyGender = Gender.fromCode(Integer.valueOf(appPreferences.getString(context, "pref_baby_gender", String.valueOf(Gender.UNKNOWN.getCode()))));
        this.babyName = appPreferences.getString(context, "pref_baby_name", null);
        this.insurance = appPreferences.getString(context, "pref_insurance", null);
        this.hospital = appPreferences.getString(context, "pref_hospital", null);
        this.phone = appPreferences.getString(context, "pref_phone", null);

        // A due date that fails to parse is logged and set to null rather than keeping its earlier
        // value.
        String storedDueDate = appPreferences.getString(context, "pref_due_date", null);
        if (storedDueDate != null) {
            try {
                this.dueDate = PregnancyCalendar.dateFormat.parse(storedDueDate);
            } catch (ParseException e) {
                Log.e("ERROR", "Error parsing date: " + storedDueDate);
                this.dueDate = null;
            }
        } else {
            this.dueDate = null;
        }

        // The date of birth is handled the same way as the due date above.
        String storedDOB = appPreferences.getString(context, "pref_date_of_birth", null);
        if (storedDOB != null) {
            try {
                this.dateOfBirth = PregnancyCalendar.dateFormat.parse(storedDOB);
            } catch (ParseException e) {
                Log.e("ERROR", "Error parsing date: " + storedDOB);
                this.dateOfBirth = null;
            }
        } else {
            this.dateOfBirth = null;
        }
    }

    /**
     * Returns false at the first listed attribute whose display value is null, except BABY_GENDER,
     * which may be unset. An empty list counts as complete. An attribute with no case in
     * getDisplayValue, such as GUID, always returns null and so makes the profile incomplete if it
     * is listed.
     */
    public boolean isComplete(List<RegistrationAttribute> displayedValues) {
        for (RegistrationAttribute attribute : displayedValues) {
            if (attribute != RegistrationAttribute.BABY_GENDER && getDisplayValue(attribute) == null) {
                return false;
            }
        }

        return true;
    }

    @Override
    public NSDictionary toPlist() {
        // dueDate is put every time, even when null. Every other field is put only when it is set
        // or non-empty.
        NSDictionary dictionary = super.toPlist();

        if (!StringUtils.isEmpty(applicationId)) {
            dictionary.put(guidKey, applicationId);
        }

        if (!StringUtils.isEmpty(givenName)) {
            dictionary.put(givenNameKey, givenName);
        }
        if (!StringUtils.isEmpty(familyName)) {
            dictionary.put(familyNameKey, familyName);
        }
        if (!StringUtils.isEmpty(email)) {
            dictionary.put(emailKey, email);
        }
        if (!StringUtils.isEmpty(postalCode)) {
            dictionary.put(postalCodeKey, postalCode);
        }
        if (dateOfBirth != null) {
            dictionary.put(dateOfBirthKey, dateOfBirth);
        }
        dictionary.put(dueDateKey, dueDate);
        if (babyGender != null) {
            dictionary.put(babyGenderKey, babyGender);
        }

        if (!StringUtils.isEmpty(babyName)) {
            dictionary.put(babyNameKey, babyName);
        }

        if (!StringUtils.isEmpty(insurance)) {
            dictionary.put(insuranceKey, insurance);
        }

        if (!StringUtils.isEmpty(hospital)) {
            dictionary.put(hospitalKey, hospital);
        }

        if (!StringUtils.isEmpty(phone)) {
            dictionary.put(phoneKey, phone);
        }

        return dictionary;
    }

    public Gender getBabyGender() {
        return babyGender;
    }

    public String getBabyName() {
        return babyName;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public String getEmail() {
        return email;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getHospital() {
        return hospital;
    }

    public String getInsurance() {
        return insurance;
    }

    public String getPostalCode() {
        return postalCode;
    }

    /**
     * Differs from getDisplayValue in three ways: it handles GUID, it has no BABY_NAME case (so
     * that falls to default and returns null), and it formats dates with the fixed storage pattern
     * without the due date's age label.
     */
    private String getStorageValue(RegistrationAttribute attribute) {
        switch (attribute) {
            case GIVEN_NAME:
                return this.givenName;
            case FAMILY_NAME:
                return this.familyName;
            case GUID:
                return this.applicationId;
            case EMAIL:
                return this.email;
            case PHONE:
                return this.phone;
            case HOSPITAL:
                return this.hospital;
            case INSURANCE:
                return this.insurance;
            case POSTAL_CODE:
                return this.postalCode;
            case BABY_GENDER:
                return (this.babyGender != null) ? this.babyGender.label : null;
            case DUE_DATE:
                return (this.dueDate != null) ? storageDateFormat.format(this.dueDate) : null;
            case DATE_OF_BIRTH:
                return (this.dateOfBirth != null) ? storageDateFormat.format(this.dateOfBirth) : null;
            default:
                return null;
        }
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * Returns null for unset fields and for attributes without a case, GUID among them. The due
     * date is shown in the locale's medium style, followed by a bullet and the current age label
     * from PregnancyCalendar.
     */
    public String getDisplayValue(RegistrationAttribute attribute) {
        switch (attribute) {
            case GIVEN_NAME:
                return this.givenName;
            case FAMILY_NAME:
                return this.familyName;
            case EMAIL:
                return this.email;
            case PHONE:
                return this.phone;
            case HOSPITAL:
                return this.hospital;
            case INSURANCE:
                return this.insurance;
            case POSTAL_CODE:
                return this.postalCode;
            case BABY_NAME:
                return this.babyName;
            case BABY_GENDER:
                return (this.babyGender != null) ? this.babyGender.label : null;
            case DATE_OF_BIRTH:
                return (this.dateOfBirth != null) ? displayDateFormat.format(this.dateOfBirth) : null;
            case DUE_DATE:
                return (this.dueDate != null)
                        ? displayDateFormat.format(this.dueDate) + " • " + PregnancyCalendar.getInstance().getAgeLabel()
                        : null;
            default:
                return null;
        }
    }


    /**
     * Removes every preference key that loadPreferences reads. The in-memory fields of the
     * singleton are left as they are.
     */
    public static void clearPreferences(Context context, PreferenceStore appPreferences) {
        appPreferences.remove(context, "pref_due_date");
        appPreferences.remove(context, "pref_application_identifier");
        appPreferences.remove(context, "pref_given_name");
        appPreferences.remove(context, "pref_family_name");
        appPreferences.remove(context, "pref_email");
        appPreferences.remove(context, "pref_postal_code");
        appPreferences.remove(context, "pref_due_date");
        appPreferences.remove(context, "pref_date_of_birth");
        appPreferences.remove(context, "pref_baby_gender");
        appPreferences.remove(context, "pref_baby_name");
        appPreferences.remove(context, "pref_insurance");
        appPreferences.remove(context, "pref_hospital");
        appPreferences.remove(context, "pref_phone");
    }

    /**
     * value is cast to the field's type: String for the text attributes, Gender for BABY_GENDER
     * and Date for the two dates. A value of any other type throws ClassCastException. A null
     * value clears the field, and attributes with no case are ignored.
     */
    public void setValue(Object value, RegistrationAttribute attribute) {
        switch (attribute) {
            case GIVEN_NAME:
                this.givenName = (String) value;
                break;
            case FAMILY_NAME:
                this.familyName = (String) value;
                break;
            case GUID:
                this.applicationId = (String) value;
                break;
            case EMAIL:
                this.email = (String) value;
                break;
            case PHONE:
                this.phone = (String) value;
                break;
            case HOSPITAL:
                this.hospital = (String) value;
                break;
            case INSURANCE:
                this.insurance = (String) value;
                break;
            case POSTAL_CODE:
                this.postalCode = (String) value;
                break;
            case BABY_NAME:
                this.babyName = (String) value;
                break;
            case BABY_GENDER:
                this.babyGender = (Gender) value;
                break;
            case DATE_OF_BIRTH:
                this.dateOfBirth = (Date) value;
                break;
            case DUE_DATE:
                this.dueDate = (Date) value;
                UserProfile.getInstance().setDueDate(this.dueDate);
                break;
            default:
                break;
        }
    }

    /**
     * Keys are each attribute's display name and values come from getStorageValue. Attributes with
     * a null value are left out rather than written as JSON null, so BABY_NAME is never included.
     * Only the field names are logged, not their values.
     */
    public JSONObject toJson(List<RegistrationAttribute> attributes) throws JSONException {
        JSONObject json = new JSONObject();
        for (RegistrationAttribute attr : attributes) {
            String key = attr.getDisplayName();
            String data = getStorageValue(attr);

            if (data != null) {
                json.put(key, data);
            }
        }

        Log.i("Registration", "Posting JSON Object with fields: " + json.names());
        return json;
    }

    public void setBabyGender(Gender gender) {
        babyGender = gender;
    }
}
