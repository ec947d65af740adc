package com.solsatra.android2d.socialnetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * A person of the social graph as the game sees it: the signed-in user is getCurrentObject(), empty (id "") until
 * the /me request has answered. Its score and achievements are filled by the score and achievement requests.
 */
public class GraphTarget
{
    public String id = "";
    public String name;
    public String firstName;
    public String middleName;
    public String lastName;
    public boolean installed;
    public int score;
    public List<String> achievements = new ArrayList<String>();

    public String getId()
    {
        return id;
    }
}
