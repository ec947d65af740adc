/* Stand-in for the Facebook Android SDK's com.facebook.model.GraphUser: a person of the graph. Not Facebook's code. */
package com.facebook.model;

public interface GraphUser extends GraphObject {
}
