package io.calrovo.integrations.source.bigquery;

import io.calrovo.cdk.output.CatalogValidationFailureHandler;
import io.calrovo.cdk.read.DefaultJdbcPartition;
import io.calrovo.cdk.read.DefaultJdbcPartitionFactory;
import io.calrovo.cdk.read.DefaultJdbcSharedState;
import io.calrovo.cdk.read.DefaultJdbcStreamState;
import io.calrovo.cdk.read.SelectQueryGenerator;
import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinitionAndReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.annotation.DefaultImplementation;
import io.micronaut.context.condition.Condition;
import io.micronaut.core.annotation.AnnotationClassValue;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kotlin.Unit;

/**
 * Micronaut bean definition for {@link BigQueryJdbcPartitionFactory}.
 */
@Generated(service = "io.micronaut.inject.BeanDefinitionReference")
public class $BigQueryJdbcPartitionFactory$Definition extends
                                                    AbstractInitializableBeanDefinitionAndReference {

    /**
     * Class Type: io.calrovo.integrations.source.bigquery.BigQueryJdbcPartitionFactory
     */
    @SuppressWarnings("unchecked")
    public static final AnnotationMetadata $ANNOTATION_METADATA = new DefaultAnnotationMetadata(
                                                                                               Map.of(
                                                                                                      "io.micronaut.context.annotation.Primary",
                                                                                                      Map.of(),
                                                                                                      "jakarta.inject.Singleton",
                                                                                                      Map.of()),
                    Map.of(
                           "jakarta.inject.Qualifier",
                           Map.of(),
                           "jakarta.inject.Scope",
                           Map.of()),
                    Map.of(
                           "jakarta.inject.Qualifier",
                           Map.of(),
                           "jakarta.inject.Scope",
                           Map.of()),
                    Map.of(
                           "io.micronaut.context.annotation.DefaultImplementation",
                           Map.of(
                                  "name", defaultJdbcPartitionFactoryClassValue(),
                                  "value", defaultJdbcPartitionFactoryClassValue()),
                           "io.micronaut.context.annotation.Primary",
                           Map.of(), "jakarta.inject.Singleton", Map.of()),
                    Map.of(
                           "jakarta.inject.Qualifier",
                           List.of("io.micronaut.context.annotation.Primary"),
                           "jakarta.inject.Scope", List.of("jakarta.inject.Singleton")),
                    false,
                    false);

    private static Throwable FAILURE;

    private static MethodOrFieldReference CONSTRUCTOR;

    private static Map TYPE_ARGUMENTS;

    private static final AbstractInitializableBeanDefinition.PrecalculatedInfo INFO = new AbstractInitializableBeanDefinition.PrecalculatedInfo(
                                                                                                                                        Optional
                                                                                                                                                .of("jakarta.inject.Singleton"),
                                                                                                                                        false,
                                                                                                                                        false,
                                                                                                                                        true,
                                                                                                                                        true,
                                                                                                                                        false,
                                                                                                                                        false,
                                                                                                                                        false,
                                                                                                                                        false);

    static {
        try {
            CONSTRUCTOR =
                    new MethodReference(BigQueryJdbcPartitionFactory.class,
                                        "<init>", new Argument[] {
                                                                  Argument.of(DefaultJdbcPartitionFactory.class,
                                                                              "default",
                                                                              new DefaultAnnotationMetadata(
                                                                                                            Map.of(
                                                                                                                   "jakarta.annotation.Nonnull",
                                                                                                                   Map.of()),
                                                                                                            Map.of(),
                                                                                                            Map.of(),
                                                                                                            Map.of(
                                                                                                                   "jakarta.annotation.Nonnull",
                                                                                                                   Map.of()),
                                                                                                            Map.of(),
                                                                                                            false,
                                                                                                            false),
                                                                              null),
                                                                  Argument.of(DefaultJdbcSharedState.class,
                                                                              "sharedState",
                                                                              new DefaultAnnotationMetadata(
                                                                                                            Map.of(
                                                                                                                   "jakarta.annotation.Nonnull",
                                                                                                                   Map.of()),
                                                                                                            Map.of(),
                                                                                                            Map.of(),
                                                                                                            Map.of(
                                                                                                                   "jakarta.annotation.Nonnull",
                                                                                                                   Map.of()),
                                                                                                            Map.of(),
                                                                                                            false,
                                                                                                            false),
                                                                              null),
                                                                  Argument.of(CatalogValidationFailureHandler.class,
                                                                              "handler",
                                                                              new DefaultAnnotationMetadata(
                                                                                                            Map.of(
                                                                                                                   "jakarta.annotation.Nonnull",
                                                                                                                   Map.of()),
                                                                                                            Map.of(),
                                                                                                            Map.of(),
                                                                                                            Map.of(
                                                                                                                   "jakarta.annotation.Nonnull",
                                                                                                                   Map.of()),
                                                                                                            Map.of(),
                                                                                                            false,
                                                                                                            false),
                                                                              null),
                                                                  Argument.of(SelectQueryGenerator.class,
                                                                              "selectQueryGenerator",
                                                                              new DefaultAnnotationMetadata(
                                                                                                            Map.of(
                                                                                                                   "jakarta.annotation.Nonnull",
                                                                                                                   Map.of()),
                                                                                                            Map.of(),
                                                                                                            Map.of(),
                                                                                                            Map.of(
                                                                                                                   "jakarta.annotation.Nonnull",
                                                                                                                   Map.of()),
                                                                                                            Map.of(),
                                                                                                            false,
                                                                                                            false),
                                                                              null)
                                        }, new DefaultAnnotationMetadata(
                                                                         Map.of(
                                                                                "jakarta.annotation.Nonnull",
                                                                                Map.of()),
                                                                         Map.of(), Map.of(),
                                                                         Map.of(
                                                                                "jakarta.annotation.Nonnull",
                                                                                Map.of()),
                                                                         Map.of(), false,
                                                                         false));
            TYPE_ARGUMENTS = Map
                    .of(
                        "io.calrovo.cdk.read.JdbcPartitionFactory",
                        new Argument[] {
                                        Argument.of(DefaultJdbcSharedState.class, "A"),
                                        Argument.of(DefaultJdbcStreamState.class, "S"),
                                        Argument.of(DefaultJdbcPartition.class, "P")
                        },
                        "io.calrovo.integrations.source.bigquery.BigQueryJdbcPartitionFactory",
                        new Argument[] {});
        } catch (Throwable e) {
            FAILURE = e;
            TYPE_ARGUMENTS = null;
        }
    }

    /**
     * Loads the bean definition.
     */
    @Override
    public BeanDefinition load() {
        return new $BigQueryJdbcPartitionFactory$Definition();
    }

    @Override
    public boolean isEnabled(BeanContext context) {
        return true;
    }

    @Override
    public boolean isEnabled(BeanContext context, BeanResolutionContext resolutionContext) {
        return true;
    }

    /**
     * Builds the bean instance.
     *
     * @param resolutionContext The resolution context
     * @param context           The bean context
     * @return The bean instance
     */
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Object instantiate(BeanResolutionContext resolutionContext, BeanContext context) {
        return new BigQueryJdbcPartitionFactory(
                                                (DefaultJdbcPartitionFactory) super
                                                        .getBeanForConstructorArgument(
                                                                                       resolutionContext,
                                                                                       context,
                                                                                       0,
                                                                                       null),
                                                (DefaultJdbcSharedState) super
                                                        .getBeanForConstructorArgument(
                                                                                       resolutionContext,
                                                                                       context,
                                                                                       1,
                                                                                       null),
                                                (CatalogValidationFailureHandler) super
                                                        .getBeanForConstructorArgument(
                                                                                       resolutionContext,
                                                                                       context,
                                                                                       2,
                                                                                       null),
                                                (SelectQueryGenerator) super
                                                        .getBeanForConstructorArgument(
                                                                                       resolutionContext,
                                                                                       context,
                                                                                       3,
                                                                                       null));
    }

    /**
     * Constructor.
     *
     * @param beanType    The concrete bean type
     * @param constructor The constructor
     */
    protected $BigQueryJdbcPartitionFactory$Definition(Class beanType,
                                                     MethodOrFieldReference constructor) {
        super(beanType, constructor, $ANNOTATION_METADATA, null,
              null, null, null, TYPE_ARGUMENTS, INFO, new Condition[0], new Condition[0],
              FAILURE);
    }

    /**
     * Default constructor, used internally for reference to load the bean
     * definition.
     */
    public $BigQueryJdbcPartitionFactory$Definition() {
        this(BigQueryJdbcPartitionFactory.class, CONSTRUCTOR);
    }

    private static final AnnotationClassValue defaultJdbcPartitionFactoryClassValue() {
        try {
            return new AnnotationClassValue<>(DefaultJdbcPartitionFactory.class);
        } catch (Throwable e) {
            return new AnnotationClassValue<>(
                                              "io.calrovo.cdk.read.DefaultJdbcPartitionFactory");
        }
    }

    private static final AnnotationClassValue defaultImplementationClassValue() {
        try {
            return new AnnotationClassValue<>(DefaultImplementation.class);
        } catch (Throwable e) {
            return new AnnotationClassValue<>(
                                              "io.micronaut.context.annotation.DefaultImplementation");
        }
    }

    private static final AnnotationClassValue unitClassValue() {
        try {
            return new AnnotationClassValue<>(Unit.class);
        } catch (Throwable e) {
            return new AnnotationClassValue<>("kotlin.Unit");
        }
    }

    static {
        DefaultAnnotationMetadata.registerAnnotationDefaults(
                                                             defaultImplementationClassValue(),
                                                             Map.of("value", unitClassValue()));
    }
}
