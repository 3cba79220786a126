// Stand-in for the host's GameProfile (authlib), which no registry here serves.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
