package amazon.android.di.internal;

/**
 * A task for a {@link SingleAsyncTaskExecutor}: {@link #doInBackground} runs on the executor's
 * thread, then {@link #onPostExecute} runs with its result on the UI thread.
 *
 * @param <Params> the type of the parameters handed to the background step
 * @param <Progress> the type of progress units (unused by the executor)
 * @param <Result> the type of the background step's result
 */
public interface IAsyncTask<Params, Progress, Result> {
    /**
     * Runs on the executor's background thread.
     *
     * @param params the parameters given to {@link SingleAsyncTaskExecutor#execute}
     * @return the result handed to {@link #onPostExecute}
     * @throws Exception if the work fails; {@link #onPostExecute} is then not called
     */
    Result doInBackground(Params... params) throws Exception;

    /**
     * Runs on the UI thread after {@link #doInBackground} returned.
     *
     * @param result the background step's result
     */
    void onPostExecute(Result result);
}
