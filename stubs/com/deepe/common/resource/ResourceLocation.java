package com.deepe.common.resource;

/**
 * Stand-in for the engine's common resource library, which no registry serves. A location is the
 * file path that the image loader opens.
 */
public class ResourceLocation {

    private final String path;

    private ResourceLocation(String path) {
        this.path = path;
    }

    public static ResourceLocation parse(String location) {
        return new ResourceLocation(location);
    }

    public String getPath() {
        return path;
    }
}
