package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tortetro.taxi_order.realm.models.cache.Result;

public class ResultRealmProxy extends Result
        implements RealmObjectProxy, ResultRealmProxyInterface {

    static final class ResultColumnInfo extends ColumnInfo
            implements Cloneable {

        public long resultIndex;

        ResultColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(1);
            this.resultIndex = getValidColumnIndex(path, table, "Result", "result");
            indicesMap.put("result", this.resultIndex);

            setIndicesMap(indicesMap);
        }

        @Override
        public final void copyColumnInfoFrom(ColumnInfo other) {
            final ResultColumnInfo otherInfo = (ResultColumnInfo) other;
            this.resultIndex = otherInfo.resultIndex;

            setIndicesMap(otherInfo.getIndicesMap());
        }

        @Override
        public final ResultColumnInfo clone() {
            return (ResultColumnInfo) super.clone();
        }

    }
    private ResultColumnInfo columnInfo;
    private ProxyState<Result> proxyState;
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("result");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    ResultRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @SuppressWarnings("cast")
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (ResultColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<Result>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    public String realmGet$result() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.resultIndex);
    }

    public void realmSet$result(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.resultIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.resultIndex, row.getIndex(), value, true);
            }
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.resultIndex);
        } else {
            proxyState.getRow$realm().setString(columnInfo.resultIndex, value);
        }
    }

    public static RealmObjectSchema createRealmObjectSchema(RealmSchema realmSchema) {
        if (!realmSchema.contains("Result")) {
            RealmObjectSchema realmObjectSchema = realmSchema.create("Result");
                realmObjectSchema.add("result", RealmFieldType.STRING, false, true, false);
            return realmObjectSchema;
        }
        return realmSchema.get("Result");
    }

    public static ResultColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.hasTable("class_Result")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "The 'Result' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.getTable("class_Result");
        final long columnCount = table.getColumnCount();
        if (columnCount != 1) {
            if (columnCount < 1) {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is less than expected - expected 1 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.debug("Field count is more than expected - expected 1 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field count is more than expected - expected 1 but was " + columnCount);
            }
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        final ResultColumnInfo columnInfo = new ResultColumnInfo(sharedRealm.getPath(), table);

        if (table.hasPrimaryKey()) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Primary Key defined for field " + table.getColumnName(table.getPrimaryKey()) + " was removed.");
        }

        if (!columnTypes.containsKey("result")) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Missing field 'result' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        } else if (columnTypes.get("result") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Invalid type 'String' for field 'result' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.resultIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Field 'result' is required. Either set @Required to field 'result' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("result"))) {
            throw new RealmMigrationNeededException(sharedRealm.getPath(), "Index not defined for field 'result' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }


        return columnInfo;
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    @SuppressWarnings("cast")
    public static tortetro.taxi_order.realm.models.cache.Result createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final List<String> excludeFields = Collections.emptyList();
        tortetro.taxi_order.realm.models.cache.Result obj = realm.createObjectInternal(tortetro.taxi_order.realm.models.cache.Result.class, true, excludeFields);
        if (json.has("result")) {
            if (json.isNull("result")) {
                ((ResultRealmProxyInterface) obj).realmSet$result(null);
            } else {
                ((ResultRealmProxyInterface) obj).realmSet$result((String) json.getString("result"));
            }
        }
        return obj;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("cast")
    public static tortetro.taxi_order.realm.models.cache.Result createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        tortetro.taxi_order.realm.models.cache.Result obj = new tortetro.taxi_order.realm.models.cache.Result();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("result")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((ResultRealmProxyInterface) obj).realmSet$result(null);
                } else {
                    ((ResultRealmProxyInterface) obj).realmSet$result((String) reader.nextString());
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return realm.copyToRealm(obj);
    }

    public static tortetro.taxi_order.realm.models.cache.Result copyOrUpdate(Realm realm, tortetro.taxi_order.realm.models.cache.Result object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy) {
            if (((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
            }
        }
        if (object instanceof RealmObjectProxy) {
            if (((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return object;
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (tortetro.taxi_order.realm.models.cache.Result) cachedRealmObject;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    public static tortetro.taxi_order.realm.models.cache.Result copy(Realm realm, tortetro.taxi_order.realm.models.cache.Result newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (tortetro.taxi_order.realm.models.cache.Result) cachedRealmObject;
        }
        tortetro.taxi_order.realm.models.cache.Result realmObject = realm.createObjectInternal(tortetro.taxi_order.realm.models.cache.Result.class, false, Collections.<String>emptyList());
        cache.put(newObject, (RealmObjectProxy) realmObject);

                    ((ResultRealmProxyInterface) realmObject).realmSet$result(((ResultRealmProxyInterface) newObject).realmGet$result());

        return realmObject;
    }

    public static long insert(Realm realm, tortetro.taxi_order.realm.models.cache.Result object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(tortetro.taxi_order.realm.models.cache.Result.class);
        long tableNativePtr = table.getNativeTablePointer();
        ResultColumnInfo columnInfo = (ResultColumnInfo) realm.schema.getColumnInfo(tortetro.taxi_order.realm.models.cache.Result.class);
        long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
        cache.put(object, rowIndex);
        String realmGet$result = ((ResultRealmProxyInterface)object).realmGet$result();
        if (realmGet$result != null) {
        Table.nativeSetString(tableNativePtr, columnInfo.resultIndex, rowIndex, realmGet$result, false);
        }
        return rowIndex;
    }

    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(tortetro.taxi_order.realm.models.cache.Result.class);
        long tableNativePtr = table.getNativeTablePointer();
        ResultColumnInfo columnInfo = (ResultColumnInfo) realm.schema.getColumnInfo(tortetro.taxi_order.realm.models.cache.Result.class);
        tortetro.taxi_order.realm.models.cache.Result object = null;
        while (objects.hasNext()) {
            object = (tortetro.taxi_order.realm.models.cache.Result) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
                cache.put(object, rowIndex);
                String realmGet$result = ((ResultRealmProxyInterface)object).realmGet$result();
                if (realmGet$result != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.resultIndex, rowIndex, realmGet$result, false);
                }
            }
        }
    }

    public static long insertOrUpdate(Realm realm, tortetro.taxi_order.realm.models.cache.Result object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(tortetro.taxi_order.realm.models.cache.Result.class);
        long tableNativePtr = table.getNativeTablePointer();
        ResultColumnInfo columnInfo = (ResultColumnInfo) realm.schema.getColumnInfo(tortetro.taxi_order.realm.models.cache.Result.class);
        long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
        cache.put(object, rowIndex);
        String realmGet$result = ((ResultRealmProxyInterface)object).realmGet$result();
        if (realmGet$result != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.resultIndex, rowIndex, realmGet$result, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.resultIndex, rowIndex, false);
        }
        return rowIndex;
    }

    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(tortetro.taxi_order.realm.models.cache.Result.class);
        long tableNativePtr = table.getNativeTablePointer();
        ResultColumnInfo columnInfo = (ResultColumnInfo) realm.schema.getColumnInfo(tortetro.taxi_order.realm.models.cache.Result.class);
        tortetro.taxi_order.realm.models.cache.Result object = null;
        while (objects.hasNext()) {
            object = (tortetro.taxi_order.realm.models.cache.Result) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.nativeAddEmptyRow(tableNativePtr, 1);
                cache.put(object, rowIndex);
                String realmGet$result = ((ResultRealmProxyInterface)object).realmGet$result();
                if (realmGet$result != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.resultIndex, rowIndex, realmGet$result, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.resultIndex, rowIndex, false);
                }
            }
        }
    }

    public static tortetro.taxi_order.realm.models.cache.Result createDetachedCopy(tortetro.taxi_order.realm.models.cache.Result realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        tortetro.taxi_order.realm.models.cache.Result standaloneObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (tortetro.taxi_order.realm.models.cache.Result)cachedObject.object;
            }
            standaloneObject = (tortetro.taxi_order.realm.models.cache.Result)cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            standaloneObject = new tortetro.taxi_order.realm.models.cache.Result();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, standaloneObject));
        }
                    ((ResultRealmProxyInterface) standaloneObject).realmSet$result(((ResultRealmProxyInterface) realmObject).realmGet$result());
        return standaloneObject;
    }

    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Result = [");
                stringBuilder.append("{result:");
                stringBuilder.append(realmGet$result() != null ? realmGet$result() : "null");
                stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResultRealmProxy aResult = (ResultRealmProxy)o;

        String realmName = proxyState.getRealm$realm().getPath();
        String otherRealmName = aResult.proxyState.getRealm$realm().getPath();
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aResult.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.getRow$realm().getIndex() != aResult.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

    public static String getTableName() {
        return "class_Result";
    }

}
