package com.caltalin.u_learn;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.ResourcesImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscResourcesImpl;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Android's getIdentifier takes "@drawable/name", as the app writes it; Robolectric's port of it does not skip
 * the '@' and answers 0. This shadow (registered in robolectric.properties) skips it, as Android does.
 */
@Implements(value = ResourcesImpl.class, isInAndroidSdk = false)
public class AtDrawableNames extends ShadowArscResourcesImpl {
    @RealObject private ResourcesImpl real;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        return reflector(Plain.class, real).getIdentifier(name.startsWith("@") ? name.substring(1) : name, defType, defPackage);
    }

    @ForType(ResourcesImpl.class)
    interface Plain {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
