package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;

import java.util.HashMap;

/**
 * Abstract data model that also runs as a Runnable.
 */
public abstract class SuRunnableDataModel extends SuDataModel implements Runnable {
	/**
	 * The parse method takes a parameter of the same name and does not assign this field.
	 */
	Object payload = null;

	public SuRunnableDataModel(SuDataModelFactory factory) {
		super(factory);
	}

	/* (non-Javadoc)
	 * @see com.obrotia.api.objects.datamodel.SuDataModel#getKey()
	 */
	@Override
	public String getKey() {
		// No key, validate always fails and the model is never cached; reset and parse do nothing.
		return null;
	}
	/* (non-Javadoc)
	 * @see com.obrotia.api.objects.datamodel.SuDataModel#validate(java.util.HashMap)
	 */
	@Override
	public boolean validate(HashMap<String, Object> params) {
		return false;
	}

	public void reset() {
	}
	/* (non-Javadoc)
	 * @see com.obrotia.api.objects.datamodel.SuDataModel#parse(java.lang.Object)
	 */
	@Override
	public void parse(Object payload) {
	}
	/* (non-Javadoc)
	 * @see com.obrotia.api.objects.datamodel.SuDataModel#isCacheable()
	 */
	@Override
	public boolean isCacheable() {
		return false;
	}
}
