/*
 * Defines how queued CMS actions are submitted and the executor is shut down.
 */
package com.amazon.avod.cms;

interface CMSActionExecutor {
    void submit(final CMSAction cmsAction);
    boolean shutdown() throws InterruptedException;
}
