/*
 * Stores the player's profile fields as strings in the "nsdk_user" preferences file, one key per
 * field, with one shared instance made on the first getsInstance call. Each update goes through
 * ProfileStore.update, which also stamps the updated time, and passing null removes the field;
 * each getter returns null for a field never set. No value is checked or converted, so age and
 * game interests stay whatever string the caller gave.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;

/**
 * The player's profile, kept on the device. ApiManager stores the backend's nazara id and times
 * (updateNazaraId, updateCreatedOnTime, updateUpdatedOnTime) from its replies.
 */
public class UserManager extends ProfileStore {

    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String EMAIL = "email";
    private static final String AGE = "age";
    private static final String GENDER = "gender";
    private static final String CITY = "city";
    private static final String ADDRESS = "address";
    private static final String PHONE = "phone";
    private static final String PROFILE_PIC = "profile_pic";
    private static final String GAME_INTERESTS = "game_interests";
    /**
     * Key for the backend's player id; storing it also stamps the local updated time, which a
     * later updateUpdatedOnTime from the backend reply can replace.
     */
    private static final String NAZARA_ID = "nazara_id";

    private static UserManager sInstance;

    /**
     * Synchronized so two threads cannot each build an instance; the context passed on later calls
     * is ignored.
     */
    public static synchronized UserManager getsInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserManager(context);
        }
        return sInstance;
    }

    private UserManager(Context context) {
        // This file name keeps the user profile apart from the app and device stores; changing it
        // loses the fields already saved.
        super(context, "nsdk_user");
    }

    public void updateFirstName(String value) {
        update(FIRST_NAME, value);
    }

    public String getFirstName() {
        return get(FIRST_NAME);
    }

    public void updateLastName(String value) {
        update(LAST_NAME, value);
    }

    public String getLastName() {
        return get(LAST_NAME);
    }

    public void updateEmail(String value) {
        update(EMAIL, value);
    }

    public String getEmail() {
        return get(EMAIL);
    }

    public void updateAge(String value) {
        update(AGE, value);
    }

    public String getAge() {
        return get(AGE);
    }

    public void updateGender(String value) {
        update(GENDER, value);
    }

    public String getGender() {
        return get(GENDER);
    }

    public void updateCity(String value) {
        update(CITY, value);
    }

    public String getCity() {
        return get(CITY);
    }

    public void updateAddress(String value) {
        update(ADDRESS, value);
    }

    public String getAddress() {
        return get(ADDRESS);
    }

    public void updatePhone(String value) {
        update(PHONE, value);
    }

    public String getPhone() {
        return get(PHONE);
    }

    public void updateProfilePic(String value) {
        update(PROFILE_PIC, value);
    }

    public String getProfilePic() {
        return get(PROFILE_PIC);
    }

    public void updateGameInterests(String value) {
        update(GAME_INTERESTS, value);
    }

    public String getGameInterests() {
        return get(GAME_INTERESTS);
    }

    public void updateNazaraId(String value) {
        update(NAZARA_ID, value);
    }

    public String getNazaraId() {
        return get(NAZARA_ID);
    }
}
