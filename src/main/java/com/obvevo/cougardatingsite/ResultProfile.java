/*
 * Fields of one profile in a result list; APIHelper fills them and ResultProfileAdapter shows
 * them.
 */
package com.obvevo.cougardatingsite;

public class ResultProfile {

    public String Username;
    public String Bio;
    public String BirthDate;
    public String Photo;
    public String Place;
}
