package com.volcengine.cloudgame.cgengine;

/**
 * What startGameStreaming answers with: the started game's event registration.
 */
public interface IGameNotify {
}
