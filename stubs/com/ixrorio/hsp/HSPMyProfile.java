// Stand-in for the game platform's own-profile service: keeps the profile change listeners.
package com.ixrorio.hsp;

import android.graphics.Bitmap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HSPMyProfile {

    public interface HSPChangeMyProfileListener {
        void onMyProfileAllPropertiesChange();

        void onMyProfileTodayWordsChange(String todayWords);

        void onMyProfileNicknameChange(String nickname);

        void onMyProfileImageChange(Bitmap image);

        void onMyProfilePhoneNoChange(String phoneNo);

        void onMyProfileBirthDateChange(int age);

        void onMyProfileGenderChange(HSPDetailedProfile.HSPGender gender);

        void onMyProfileIdpIDChange();

        void onMyProfileGameUserDataChange(String gameUserData);

        void onMyProfileExposeOnlineChange(boolean expose);

        void onMyProfileExposeAgeChange(boolean expose);

        void onMyProfileExposeGenderChange(boolean expose);

        void onMyProfileExposeIdpIDChange();

        void onMyProfileUseAddressBookChange(boolean useAddressBook);
    }

    private static final List<HSPChangeMyProfileListener> listeners = new CopyOnWriteArrayList<>();

    public static void addMyProfileChangeListener(HSPChangeMyProfileListener listener) {
        listeners.add(listener);
    }
}
