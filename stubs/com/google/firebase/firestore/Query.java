// Stand-in for Firebase Cloud Firestore (not served here); a query over the documents of one collection in memory.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseFirestore firestore;
    final String path;
    private final Map<String, Object> equalities;

    Query(FirebaseFirestore firestore, String path, Map<String, Object> equalities) {
        this.firestore = firestore;
        this.path = path;
        this.equalities = equalities;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> filters = new LinkedHashMap<>(equalities);
        filters.put(field, value);
        return new Query(firestore, path, filters);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        synchronized (firestore) {
            // Results come in the order the documents were first stored, while Firestore orders
            // them by document id when no order is asked for. The task is also already finished
            // when it is returned, while Firestore completes it later.
            for (Map.Entry<String, Map<String, Object>> document : firestore.documents(path).entrySet()) {
                if (matches(document.getValue())) {
                    found.add(new QueryDocumentSnapshot(document.getKey(), new LinkedHashMap<>(document.getValue())));
                }
            }
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }

    private boolean matches(Map<String, Object> data) {
        for (Map.Entry<String, Object> filter : equalities.entrySet()) {
            Object value = data.get(filter.getKey());
            Object wanted = filter.getValue();
            // Firestore compares numbers by value, whatever their Java type.
            boolean equal = value instanceof Number && wanted instanceof Number
                    ? ((Number) value).doubleValue() == ((Number) wanted).doubleValue()
                    : data.containsKey(filter.getKey()) && Objects.equals(value, wanted);
            if (!equal) {
                return false;
            }
        }
        return true;
    }
}
