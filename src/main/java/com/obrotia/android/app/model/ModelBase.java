/*
 * Empty abstract base class that the model types here extend; it adds no state or behavior.
 */
package com.obrotia.android.app.model;

public abstract class ModelBase {
}
