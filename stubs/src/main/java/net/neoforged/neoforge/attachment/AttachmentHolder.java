// Stand-in for NeoForge's AttachmentHolder (net.neoforged.neoforge.attachment): data attachments of a chunk (or other
// holder), saved as one compound tag keyed by the attachment types' registry ids.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.createDefault());
    }

    /**
     * A null value is stored as given here, with no check that the type is registered; NeoForge's
     * setData rejects null data.
     */
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) { return (T) attachments.put(type, data); }

    @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) { return (T) attachments.remove(type); }

    /** The serializable attachments as a tag, or null when there are none. */
    @SuppressWarnings("unchecked")
    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        // The provider is not used here; NeoForge passes it to each attachment's serializer, and
        // the same holds for reading below.
        CompoundTag out = null;
        for (Map.Entry<AttachmentType<?>, Object> e : attachments.entrySet()) {
            AttachmentType<Object> type = (AttachmentType<Object>) e.getKey();
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (!type.isSerializable() || id == null) continue;
            if (out == null) out = new CompoundTag();
            out.put(id.toString(), type.write(e.getValue()));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType<Object> type = (AttachmentType<Object>) NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            Tag value = tag.get(key);
            if (type == null || !type.isSerializable() || value == null) {
                org.slf4j.LoggerFactory.getLogger(AttachmentHolder.class).warn("Skipping unknown data attachment {}", key);
                continue;
            }
            attachments.put(type, type.read(value));
        }
    }
}
