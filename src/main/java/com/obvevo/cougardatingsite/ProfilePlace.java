/*
 * Holds a place code and name; toString returns Name, which ArrayAdapter uses as the label.
 */
package com.obvevo.cougardatingsite;

public class ProfilePlace {

    public String Code;
    public String Name;

    @Override
    public String toString() {
        return Name;
    }
}
