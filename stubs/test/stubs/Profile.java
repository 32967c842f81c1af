// A member's profile as held in memory by the profiles stand-in.
package stubs;

public class Profile {
    public String username, bio, gender, birthDate, place, lookingForMale, lookingForFemale,
            lookingForAgeStart, lookingForAgeEnd, gcmRegId, lastSeen;
    public byte[] photo;
    String token;
}
