/*
 * Plain holder for one notification's text, creation time, and click type and value.
 */
package com.obvevo.cougardatingsite;

public class Notification {

    public String Text;
    public String ClickType;
    public String ClickValue;
    public String CreatedAt;
}
