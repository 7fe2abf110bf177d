package com.tallario.video.paike.upload.controller;

import okhttp3.RequestBody;

/**
 * One HTTP task of a controller: turns its Input into the request body; Output is what the task
 * produces from the answer.
 */
public abstract class LoadTask<Input, Output> {

    protected abstract RequestBody postBody(Input input);
}
