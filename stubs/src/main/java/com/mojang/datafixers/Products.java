// Stand-in for DataFixerUpper's Products: grouped field codecs awaiting a constructor.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public final class Products {
    private Products() {
    }

    public record P3<F, T1, T2, T3>(MapCodec<T1> t1, MapCodec<T2> t2, MapCodec<T3> t3) {
        /**
         * Ignores the instance argument and decodes the three fields directly; DataFixerUpper's
         * version combines them through the given Applicative instance.
         */
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Object instance, Function3<T1, T2, T3, R> function) {
            return (App<F, R>) new RecordCodecBuilder<Object, R>((registries, json) -> function.apply(
                    t1.decode(registries, json), t2.decode(registries, json), t3.decode(registries, json)));
        }
    }

    public record P4<F, T1, T2, T3, T4>(MapCodec<T1> t1, MapCodec<T2> t2, MapCodec<T3> t3, MapCodec<T4> t4) {
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(Object instance, Function4<T1, T2, T3, T4, R> function) {
            return (App<F, R>) new RecordCodecBuilder<Object, R>((registries, json) -> function.apply(
                    t1.decode(registries, json), t2.decode(registries, json), t3.decode(registries, json),
                    t4.decode(registries, json)));
        }
    }
}
