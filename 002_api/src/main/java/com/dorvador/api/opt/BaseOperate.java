package com.dorvador.api.opt;

/**
 * Defaults BaseOperate 用于全局序列化、反序列化操作
 *
 * @param <I> 操作的输入类型
 * @param <O> 操作的输出类型
 */
public abstract class BaseOperate<I, O> extends AbstractOperate<I, O> {

    /**
     * @param name 在 EKE 被调用的底层名字
     */
    protected BaseOperate(String name) {
        super(name);
    }

    @Override
    public String serialize(I input) {
        return IOU.serialize(input);
    }

    @Override
    public O deserialize(Object ret) {
        // Serialization and deserialization both go through IOU. The output type comes from
        // outputType(), not from the runtime class of ret.
        return IOU.deserialize(ret, outputType());
    }
}
