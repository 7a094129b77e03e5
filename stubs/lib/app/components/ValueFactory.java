// Stands in for Firebase's shrunk Component.of(value) factory (returns the fixed value; the int is R8's class id).
package app.components;

public final class ValueFactory implements Factory {
    public final Object value;
    public final int classId;

    public ValueFactory(Object value, int classId) {
        this.value = value;
        this.classId = classId;
    }

    @Override
    public Object create(Container container) {
        return value;
    }
}
