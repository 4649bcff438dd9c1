package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import UHvcr.adu;
import UHvcr.aea;
import UHvcr.aeb;
import UHvcr.ala;
import UHvcr.alf;
import UHvcr.alz;

public class ImageRequestManager extends aeb {

    // Base class entry points forward to the typed variants below.
    @Override
    public aea b(Bitmap bitmap) {
        return loadBitmap(bitmap);
    }

    @Override
    public aea b(Class resourceClass) {
        return asType(resourceClass);
    }

    @Override
    public aea b(Object model) {
        return load(model);
    }

    @Override
    public aea b(String string) {
        return loadUrl(string);
    }

    @Override
    public aea c() {
        return asDrawable();
    }

    @Override
    public aea d() {
        return asBitmap();
    }

    public ImageRequestManager( adu glide,  ala lifecycle,  alf treeNode,  Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    public <ResourceType>  ImageRequestBuilder<ResourceType> asType( Class<ResourceType> resourceClass) {
        // Built here from the inherited fields a and b, so asType always returns an
        // ImageRequestBuilder whatever the base class would create.
        return new ImageRequestBuilder(a, this, resourceClass, b);
    }

    public  ImageRequestBuilder<Bitmap> asBitmap() {
        // This cast and the ones below hold only while the base methods return an
        // ImageRequestBuilder.
        return (ImageRequestBuilder) super.d();
    }

    public  ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder) super.c();
    }

    public  ImageRequestBuilder<Drawable> loadBitmap(Bitmap bitmap) {
        return (ImageRequestBuilder) super.b(bitmap);
    }


    public  ImageRequestBuilder<Drawable> loadUrl(String string) {
        return (ImageRequestBuilder) super.b(string);
    }


    public  ImageRequestBuilder<Drawable> load(Object model) {
        return (ImageRequestBuilder) super.b(model);
    }

    @Override
    protected void a( alz options) {
        // Foreign options are first copied into a new ImageRequestOptions, so super.a always
        // receives the typed subclass.
        if (options instanceof ImageRequestOptions) {
            super.a(options);
        } else {
            super.a(new ImageRequestOptions().applyOptions(options));
        }
    }

}
