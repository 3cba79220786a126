// Stand-in for the host's registry type (Forge), which no registry here serves.
package net.minecraftforge.registries;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class ForgeRegistry<V> {
    private final Map<Identifier, V> values = new LinkedHashMap<>();

    /** Registers each public constant of the holder class of the given type under minecraft:<field name>. */
    @SuppressWarnings("unchecked")
    ForgeRegistry(Class<?> holder, Class<?> type) {
        try {
            for (Field field : holder.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && type.isAssignableFrom(field.getType())) {
                    values.put(new Identifier("minecraft", field.getName().toLowerCase(Locale.ROOT)), (V) field.get(null));
                }
            }
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public V getValue(Identifier id) {
        return values.get(id);
    }

    public Identifier getKey(V value) {
        for (Map.Entry<Identifier, V> entry : values.entrySet()) {
            if (entry.getValue() == value) return entry.getKey();
        }
        return null;
    }
}
