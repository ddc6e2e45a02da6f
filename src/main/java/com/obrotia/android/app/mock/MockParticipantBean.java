/*
 * Declares an empty public class with no fields, constructors or methods of its own.
 */
package com.obrotia.android.app.mock;

public class MockParticipantBean {
}
