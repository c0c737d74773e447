// Stand-in for the game platform's detailed profile: only its gender type.
package com.ixrorio.hsp;

public class HSPDetailedProfile {

    public enum HSPGender {
        MALE,
        FEMALE,
        UNKNOWN
    }
}
