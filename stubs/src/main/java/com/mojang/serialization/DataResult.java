// Stand-in for DataFixerUpper: DataResult (a value, or an error message with an optional partial value).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R result;
    private final String error;
    private final R partial;

    private DataResult(R result, String error, R partial) {
        this.result = result;
        this.error = error;
        this.partial = partial;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        // The message supplier runs at once here, while DataFixerUpper keeps it and calls it only
        // when the message is read.
        return new DataResult<>(null, message.get(), null);
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(null, message.get(), partial);
    }

    public boolean isError() {
        return error != null;
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(result) : Optional.empty();
    }

    /** The error message, if this is an error. */
    public Optional<String> errorMessage() {
        return Optional.ofNullable(error);
    }

    /** The value, else (after reporting the error) the partial value if there is one. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error == null) return Optional.ofNullable(result);
        onError.accept(error);
        return Optional.ofNullable(partial);
    }

    public Optional<R> resultOrPartial() {
        return error == null ? Optional.ofNullable(result) : Optional.ofNullable(partial);
    }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error);
        return result;
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> fn) {
        if (error == null) return success(fn.apply(result));
        return new DataResult<>(null, error, partial == null ? null : fn.apply(partial));
    }

    public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> fn) {
        if (error == null) return fn.apply(result);
        if (partial == null) return new DataResult<>(null, error, null);
        DataResult<U> next = fn.apply(partial);
        return new DataResult<>(null, next.error == null ? error : error + "; " + next.error, next.error == null ? next.result : next.partial);
    }

    @Override
    public String toString() {
        return error == null ? "DataResult.Success[" + result + "]" : "DataResult.Error['" + error + "'" + (partial == null ? "" : ": " + partial) + "]";
    }
}
