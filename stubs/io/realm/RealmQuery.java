// Part of the in-memory stand-in for Realm Java (see Realm.java): a query over the stored objects of one class (or
// over a RealmList), by their fields. A field may be a dotted path through links and lists
// ("parentVersion.parentTitle.mid"); through a list it matches when any element does. Conditions are joined by AND;
// or() starts an alternative of the current group (AND binds tighter), beginGroup()/endGroup() nest.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E> {
    private static final Object BEGIN = new Object(), END = new Object(), OR = new Object();

    private final Class<E> clazz;
    private final Supplier<List<E>> source;
    private final List<Object> tokens = new ArrayList<>();
    private final List<String> sortFields = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();

    /** Objects of the class in the store, or those the source gives (a RealmList) when it is not null. */
    RealmQuery(Class<E> clazz, Supplier<List<E>> source) {
        this.clazz = clazz;
        this.source = source;
    }

    private RealmQuery<E> copy() {
        RealmQuery<E> copy = new RealmQuery<>(clazz, source);
        copy.tokens.addAll(tokens);
        copy.sortFields.addAll(sortFields);
        copy.sortOrders.addAll(sortOrders);
        return copy;
    }

    //region conditions

    private enum Op { EQUAL, NOT_EQUAL, GREATER, GREATER_OR_EQUAL, LESS, LESS_OR_EQUAL, IS_NULL, NOT_NULL }

    private RealmQuery<E> condition(String path, Op op, Object value) {
        checkPath(path);
        String[] segments = path.split("\\.");
        tokens.add((Predicate<Object>) object -> {
            for (Object found : values(object, segments, 0)) {
                if (test(found, op, value)) return true;
            }
            return false;
        });
        return this;
    }

    private void checkPath(String path) {
        // A RealmList query has no class, so its field names are not checked here: a wrong name
        // throws IllegalArgumentException only when evaluation reaches an element that lacks it,
        // and never for an empty list. Realm checks the name against the element class as soon as
        // the condition is added.
        if (clazz == null) return;
        Class<?> current = clazz;
        for (String segment : path.split("\\.")) {
            current = RealmStore.targetClass(RealmStore.field(current, segment));
        }
    }

    private static List<Object> values(Object object, String[] segments, int index) {
        List<Object> result = new ArrayList<>();
        if (object == null) {
            result.add(null);
            return result;
        }
        Object value = RealmStore.get(object, RealmStore.field(object.getClass(), segments[index]));
        boolean last = index == segments.length - 1;
        if (value instanceof Collection) {
            for (Object element : new ArrayList<>((Collection<?>) value)) {
                if (last) result.add(element);
                else result.addAll(values(element, segments, index + 1));
            }
        } else if (last) {
            result.add(value);
        } else {
            result.addAll(values(value, segments, index + 1));
        }
        return result;
    }

    private static Object normalize(Object value) {
        if (value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) return ((Number) value).doubleValue();
        return value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean test(Object found, Op op, Object expected) {
        Object a = normalize(found), b = normalize(expected);
        switch (op) {
            case EQUAL: return Objects.equals(a, b);
            case NOT_EQUAL: return !Objects.equals(a, b);
            case IS_NULL: return a == null;
            case NOT_NULL: return a != null;
            default:
                if (a == null || b == null) return false;
                int c = ((Comparable) a).compareTo(b);
                return op == Op.GREATER ? c > 0 : op == Op.GREATER_OR_EQUAL ? c >= 0 : op == Op.LESS ? c < 0 : c <= 0;
        }
    }

    /** Objects whose field (a link or a list) points at the target: the store's @LinkingObjects results. */
    RealmQuery<E> linkedTo(String fieldName, Object target) {
        tokens.add((Predicate<Object>) object -> {
            Object value = RealmStore.get(object, RealmStore.field(object.getClass(), fieldName));
            if (value instanceof Collection) {
                for (Object element : (Collection<?>) value) if (element == target) return true;
                return false;
            }
            return value == target;
        });
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) { return condition(fieldName, Op.EQUAL, value); }
    public RealmQuery<E> equalTo(String fieldName, Boolean value) { return condition(fieldName, Op.EQUAL, value); }
    public RealmQuery<E> equalTo(String fieldName, Integer value) { return condition(fieldName, Op.EQUAL, value); }
    public RealmQuery<E> equalTo(String fieldName, Long value) { return condition(fieldName, Op.EQUAL, value); }
    public RealmQuery<E> equalTo(String fieldName, Date value) { return condition(fieldName, Op.EQUAL, value); }

    public RealmQuery<E> notEqualTo(String fieldName, String value) { return condition(fieldName, Op.NOT_EQUAL, value); }
    public RealmQuery<E> notEqualTo(String fieldName, Integer value) { return condition(fieldName, Op.NOT_EQUAL, value); }

    public RealmQuery<E> isNull(String fieldName) { return condition(fieldName, Op.IS_NULL, null); }
    public RealmQuery<E> isNotNull(String fieldName) { return condition(fieldName, Op.NOT_NULL, null); }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) { return condition(fieldName, Op.GREATER_OR_EQUAL, value); }
    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) { return condition(fieldName, Op.GREATER_OR_EQUAL, value); }
    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) { return condition(fieldName, Op.LESS_OR_EQUAL, value); }
    public RealmQuery<E> lessThanOrEqualTo(String fieldName, int value) { return condition(fieldName, Op.LESS_OR_EQUAL, value); }

    public RealmQuery<E> beginGroup() {
        tokens.add(BEGIN);
        return this;
    }

    public RealmQuery<E> endGroup() {
        tokens.add(END);
        return this;
    }

    public RealmQuery<E> or() {
        tokens.add(OR);
        return this;
    }

    //endregion

    //region sorting and results

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        checkPath(fieldName);
        sortFields.add(fieldName);
        sortOrders.add(sortOrder);
        return this;
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(fieldName1, sortOrder1).sort(fieldName2, sortOrder2);
    }

    /** This query with its sort order replaced (RealmResults.sort). */
    RealmQuery<E> resorted(String fieldName, Sort sortOrder) {
        RealmQuery<E> copy = copy();
        copy.sortFields.clear();
        copy.sortOrders.clear();
        return copy.sort(fieldName, sortOrder);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(copy());
    }

    /**
     * This returns the same results as findAll, which run the query when they are first read, on
     * whatever thread reads them. Realm's findAllAsync runs the query on a background thread,
     * returns results that stay empty until loaded, and works only on a Looper thread.
     */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public E findFirst() {
        List<E> found = evaluate();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return evaluate().size();
    }

    List<E> evaluate() {
        List<E> candidates = source != null ? new ArrayList<>(source.get()) : RealmStore.DEFAULT.all(clazz);
        Predicate<Object> predicate = new Parser().group();
        List<E> result = new ArrayList<>();
        for (E candidate : candidates) {
            if (predicate.test(candidate)) result.add(candidate);
        }
        Comparator<E> order = null;
        for (int i = 0; i < sortFields.size(); i++) {
            Comparator<E> next = comparator(sortFields.get(i).split("\\."), sortOrders.get(i));
            order = order == null ? next : order.thenComparing(next);
        }
        if (order != null) result.sort(order);
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <E> Comparator<E> comparator(String[] path, Sort sortOrder) {
        Comparator<E> ascending = (x, y) -> {
            Object a = normalize(values(x, path, 0).get(0)), b = normalize(values(y, path, 0).get(0));
            if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
            return ((Comparable) a).compareTo(b);
        };
        return sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending;
    }

    /** group := alternative (OR alternative)* ; alternative := (condition | BEGIN group END)* */
    private final class Parser {
        private int position;

        @SuppressWarnings("unchecked")
        Predicate<Object> group() {
            List<Predicate<Object>> alternatives = new ArrayList<>();
            List<Predicate<Object>> all = new ArrayList<>();
            while (position < tokens.size()) {
                Object token = tokens.get(position++);
                if (token == END) break;
                if (token == OR) {
                    alternatives.add(and(all));
                    all = new ArrayList<>();
                } else if (token == BEGIN) {
                    all.add(group());
                } else {
                    all.add((Predicate<Object>) token);
                }
            }
            alternatives.add(and(all));
            List<Predicate<Object>> any = alternatives;
            return object -> {
                for (Predicate<Object> p : any) if (p.test(object)) return true;
                return false;
            };
        }

        private Predicate<Object> and(List<Predicate<Object>> conditions) {
            List<Predicate<Object>> all = Collections.unmodifiableList(conditions);
            return object -> {
                for (Predicate<Object> p : all) if (!p.test(object)) return false;
                return true;
            };
        }
    }

    //endregion
}
