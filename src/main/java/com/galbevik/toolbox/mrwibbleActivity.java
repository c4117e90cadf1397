package com.galbevik.toolbox;

import org.libsdl.app.SDLActivity;

/**
 *
 * Game activity
 */
public class mrwibbleActivity extends SDLActivity
{
}
