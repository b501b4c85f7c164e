package com.volcengine.cloudgame.cgengine;

/**
 * Engine event callbacks, implemented by the caller and handed to StreamingEngine.create.
 */
public interface IEngineEventHandle {
}
