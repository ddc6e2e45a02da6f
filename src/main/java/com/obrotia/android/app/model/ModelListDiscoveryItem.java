/*
 * Empty model type extending ModelBase, with no fields or methods of its own.
 */
package com.obrotia.android.app.model;

public class ModelListDiscoveryItem extends ModelBase {
}
