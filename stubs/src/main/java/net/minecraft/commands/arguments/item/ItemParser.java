// Stand-in for the host's ItemParser (Minecraft), which no registry here serves: an item id with an
// optional namespace, then an optional balanced [...] components part kept as text.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public class ItemParser {
    private static final String ID_CHARACTERS = "abcdefghijklmnopqrstuvwxyz0123456789_-.:/";
    private final RegistryAccess registries;

    public ItemParser(RegistryAccess registries) {
        this.registries = registries;
    }

    /** Reads the item and its components, leaving the reader after them. */
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && ID_CHARACTERS.indexOf(reader.peek()) >= 0) reader.read();
        String rawId = reader.getString().substring(start, reader.getCursor());
        Identifier id = Identifier.tryParse(rawId);
        Item item = id == null ? null : registries.items().getValue(id);
        if (item == null) throw new CommandSyntaxException("Unknown item '" + rawId + "'");

        int componentsStart = reader.getCursor();
        int depth = 0;
        if (reader.canRead() && reader.peek() == '[') {
            do {
                char next = reader.read();
                if (next == '[' || next == '{') depth++;
                if (next == ']' || next == '}') depth--;
            } while (depth > 0 && reader.canRead());
        }
        if (depth != 0) throw new CommandSyntaxException("Unclosed item components");
        return new ItemInput(item, reader.getString().substring(componentsStart, reader.getCursor()));
    }
}
