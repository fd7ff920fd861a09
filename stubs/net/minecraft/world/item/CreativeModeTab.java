// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (not the real code): written from the Tsar mod's own calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component title;
    private final DisplayItemsGenerator generator;
    private final List<ResourceKey<CreativeModeTab>> tabsBefore;
    private List<ItemStack> displayItems;

    private CreativeModeTab(Builder b) {
        title = b.title;
        generator = b.generator;
        tabsBefore = b.tabsBefore;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return title;
    }

    public List<ResourceKey<CreativeModeTab>> tabsBefore() {
        return tabsBefore;
    }

    /**
     * The generator runs once on the first call and its list is cached for good, whereas Minecraft
     * rebuilds a tab's contents for the given display parameters.
     */
    public List<ItemStack> getDisplayItems() {
        if (displayItems == null) {
            List<ItemStack> out = new ArrayList<>();
            generator.accept(new ItemDisplayParameters(), (item, ctx) -> out.add(item));
            displayItems = Collections.unmodifiableList(out);
        }
        return displayItems;
    }

    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS
    }

    public record ItemDisplayParameters() {
    }

    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemLike item) {
            accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private Component title = Component.literal("");
        private DisplayItemsGenerator generator = (p, o) -> {};
        private final List<ResourceKey<CreativeModeTab>> tabsBefore = new ArrayList<>();

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        /**
         * The icon supplier is ignored in this stub, unlike Minecraft, which keeps it to draw the
         * tab's icon.
         */
        public Builder icon(Supplier<ItemStack> icon) {
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        @SafeVarargs
        public final Builder withTabsBefore(ResourceKey<CreativeModeTab>... tabs) {
            tabsBefore.addAll(List.of(tabs));
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }
}
