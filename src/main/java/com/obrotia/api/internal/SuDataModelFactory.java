/*
 * getOrCreate always builds a fresh model through its factory-taking constructor, only to learn
 * its key. It returns a model already cached under that key if one exists. Otherwise the fresh
 * model gets its value through onData and is stored if cacheable: in the weak map when it is
 * offline, and in the strong map otherwise. Cleared weak entries are removed on lookup, and also
 * in bulk before offline inserts. All entry points synchronize on the factory.
 */
package com.obrotia.api.internal;

import com.obrotia.api.objects.datamodel.SuDataModel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * SuModels are cached based on the keys represented by the params and values. A single strong reference
 * is maintained for all non "offline" models based. Weak references are kept in a map for any models
 * marked "offline". Periodically, we clean up the weak references.
 */
public class SuDataModelFactory
{
   private long lastCleanupTime = 0;
   private final HashMap<String, SuDataModel> cache = new HashMap<String, SuDataModel>();
   private final HashMap<String, WeakReference<SuDataModel>> weakCache = new HashMap<String, WeakReference<SuDataModel>>();

   /**
    * If getKey() is "id" and the params are {id=42}, the result is "id_42". When "id" is absent,
    * the map's "objectKeyValue" entry is used instead. A non-map argument such as 7 gives "id_7",
    * and a null value gives null, meaning no caching.
    */
   String buildKey(SuDataModel model, Object objectKeyValue)
   {
      String key = model.getKey();
      Object value = objectKeyValue;

      if (value instanceof HashMap<?, ?>)
      {
         value = ((HashMap<?, ?>) value).get(key);
         if (value == null)
         {
            value = ((HashMap<?, ?>) objectKeyValue).get("objectKeyValue");
         }
      }

      if (value == null)
      {
         return null;
      }

      return key + '_' + value;
   }

   /**
    * lastCleanupTime is left untouched, so the next bulk prune still follows its five-minute
    * spacing.
    */
   synchronized void clear()
   {
      cache.clear();
      weakCache.clear();
   }

   public synchronized <E extends SuDataModel> E getOrCreate(Class<E> clazz, Object objectKeyValue)
   {
      String key = null;
      SuDataModel cachedModel = null;
      SuDataModel dataModel = null;
      try
      {
         // Model classes need a public constructor that takes this factory.
         dataModel = clazz.getConstructor(SuDataModelFactory.class).newInstance(this);
      }
      catch (Exception e)
      {
      }
      if (objectKeyValue != null)
      {
         key = buildKey(dataModel, objectKeyValue);
         if (key != null)
         {
            SuDataModel found = cache.get(key);
            if (found == null)
            {
               WeakReference<SuDataModel> weak = weakCache.get(key);
               if (weak != null)
               {
                  found = weak.get();
                  if (found == null)
                  {
                     weakCache.remove(key);
                  }
               }
            }
            cachedModel = clazz.cast(found);
         }
      }
      // With a null key (null argument or no value found), the fresh model is returned without
      // onData and without being cached.
      if (cachedModel == null)
      {
         if (key != null)
         {
            // pass the original data that we used to generate the key
            // this way, we don't need to create the key twice
            if (objectKeyValue instanceof HashMap<?, ?>)
            {
               HashMap<?, ?> map = (HashMap<?, ?>) objectKeyValue;
               dataModel.onData(map.get(dataModel.getKey()));
            }
            else
            {
               dataModel.onData(objectKeyValue);
            }

            if (dataModel.isCacheable() && key != null)
            {
               if (dataModel.isOffline())
               {
                  // Prunes dead weak entries before adding, so the weak map does not grow with
                  // cleared references.
                  evictClearedEntries();
                  weakCache.put(key, new WeakReference<SuDataModel>(dataModel));
               }
               else
               {
                  cache.put(key, dataModel);
               }
            }
         }
      }
      else
      {
         dataModel = cachedModel;
      }
      return (E) dataModel;
   }

   private void evictClearedEntries()
   {
      if (needsCleanup())
      {
         lastCleanupTime = System.currentTimeMillis();
         try
         {
            Iterator<Map.Entry<String, WeakReference<SuDataModel>>> iter = weakCache.entrySet().iterator();
            while (iter.hasNext())
            {
               WeakReference<SuDataModel> weak = iter.next().getValue();
               if (weak != null && weak.get() == null)
               {
                  iter.remove();
               }
            }
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }
   }

   /**
    * Example: with 250 weak entries and the last prune six minutes ago, this returns true. Since
    * lastCleanupTime starts at 0, the first check with 200 or more entries always passes.
    */
   private boolean needsCleanup()
   {
      int size = weakCache.keySet().size();
      if (size < 200)
      {
         return false;
      }
      boolean lastCleanupTooLongAgo = (System.currentTimeMillis() - lastCleanupTime) > 5 * 60 * 1000;
      return lastCleanupTooLongAgo;
   }
}
