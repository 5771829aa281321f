/*
 * Collects the values of the public static final int fields of a class loaded by name, including
 * inherited public ones, into a set, so duplicate values appear once.
 */
package cn.dallevan.base.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

/**
 * 读取一个常量类中所有 public static final int 字段的值。
 */
public class ConstantReader {
    private final String mClassName;

    public ConstantReader(String className) {
        this.mClassName = className;
    }

    public Set<Integer> readValues() {
        Set<Integer> values = new HashSet<>();
        try {
            for (Field field : Class.forName(mClassName).getFields()) {
                int modifiers = field.getModifiers();
                // The type must be exactly int, so Integer fields are skipped.
                if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && field.getType() == int.class) {
                    values.add(field.getInt(null));
                }
            }
        } catch (Exception e) {
            // A missing class or any reflection failure returns null, never a partial set.
            return null;
        }
        return values;
    }
}
