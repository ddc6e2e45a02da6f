package com.obrotia.api.mock;

import com.obrotia.api.internal.ApiSession;
import com.obrotia.api.internal.action.ActionFactory;
import com.obrotia.api.internal.action.ApiAction;
import com.obrotia.api.objects.datamodel.SuDataModel;

/**
 * An {@link ActionFactory} implementation that uses the mock data dao to intercept an outbound
 *  http network request, instead, return hardcoded server-json response.
 */
public class SuDaoFactoryImplMock implements ActionFactory
{
   /**
    * Must be set before any action runs. Every created action shares this MockData and its cached
    * response.
    */
   public MockData mockData;

   @Override
   public ApiAction createAction(ApiSession apiSession, SuDataModel model) {
      // The model argument is unused.
      return new MockDaoImpl(apiSession, mockData);
   }
}
