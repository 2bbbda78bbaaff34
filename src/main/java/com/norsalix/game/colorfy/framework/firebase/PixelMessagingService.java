package com.norsalix.game.colorfy.framework.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Firebase notification
 */
public class PixelMessagingService extends FirebaseMessagingService {}
